/*
 * Holds the rewards screen's fixed composable pieces: icons, a coin icon and short labels, each
 * stored once as a property of a singleton object, so every use receives the same lambda instance.
 * None of them reads parameters or state. Labels are passed through L before display.
 */
package com.belrator.blurroom.presentation.screens.rewards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textSecondary

/**
 * The suppressions silence naming checks, since these property names break the usual conventions.
 */
@Suppress("ObjectPropertyName", "ComposableClassDefinitionAndPropertyNaming")
object ComposableSingletonsRewardsScreen {
    
    /**
     * A null contentDescription leaves this icon out of accessibility announcements; 18.dp matches
     * the share icon and the coin icon.
     */
    internal val `lambda$-97787467`: @Composable
    () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.CardGiftcard,
            contentDescription = null,
            tint = ink,
            modifier = Modifier.size(18.dp)
        )
    }
    
    internal val `lambda$1706690360`: @Composable
    () -> Unit = @Composable {
        CoinIcon(size = 18.dp)
    }
    
    internal val `lambda$1580970066`: @Composable
    /**
     * The RowScope receiver means this lambda can only be invoked from Row-scoped content.
     */
    RowScope.() -> Unit = @Composable {
        Text(
            L("Tekrar dene"),
            color = accentSoft,
            fontSize = 12.sp
        )
    }
    
    /**
     * At 14.dp this check mark is smaller than the 18.dp icons.
     */
    internal val `lambda$923131301`: @Composable
    () -> Unit = @Composable {
        Icon(
            Icons.Default.Check,
            null,
            tint = mint,
            modifier = Modifier.size(14.dp)
        )
    }
    
    internal val `lambda$982316581`: @Composable
    () -> Unit = @Composable {
        Icon(
            Icons.Default.Share,
            null,
            tint = ink,
            modifier = Modifier.size(18.dp)
        )
    }
    
    internal val `lambda$-338110191`: @Composable
    () -> Unit = @Composable {
        // No color or size is set, so the surrounding text style applies.
        Text(L("Davet kodu"))
    }
    
    internal val `lambda$-700769007`: @Composable
    /**
     * Also RowScope-bound, with muted textSecondary color at 13.sp.
     */
    RowScope.() -> Unit = @Composable {
        Text(
            L("Sonra seçerim"),
            color = textSecondary,
            fontSize = 13.sp
        )
    }
}

/*
 * Collects the fixed pieces of profile UI as lambdas: small icons, button labels, a status chip, a
 * list item and text-field texts. Each lambda captures nothing, so a Kotlin object creates it once
 * and every read returns that same instance. Some lambdas have a receiver, either RowScope or
 * LazyItemScope. Those can only run where that scope exists, such as a Row-based button slot or a
 * lazy list item.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

object `ComposableSingletons$ProfileScreenKt` {
    /**
     * A null content description marks the star as decorative, so accessibility services skip it.
     * The coin and people icons below work the same way.
     */
    internal val `lambda$353921277`: @Composable () -> Unit = {
        Icon(Icons.Default.Star, null, Modifier.size(16.dp), tint = goldSoft)
    }

    /**
     * Only the size is set, so every other CoinIcon parameter keeps its default.
     */
    internal val `lambda$-107381516`: @Composable () -> Unit = {
        CoinIcon(
            size = 16.dp
        )
    }

    internal val `lambda$160163381`: @Composable () -> Unit = {
        Icon(Icons.Default.People, null, Modifier.size(15.dp), tint = accentSoft)
    }

    /**
     * This label uses accentSoft with the default weight. The "Kaydet" label below adds SemiBold,
     * so the two buttons look different.
     */
    internal val `lambda$-773393554`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Ara",
            color = accentSoft
        )
    }

    internal val `lambda$1393748164`: @Composable () -> Unit = {
        StatusChip(text = "Beklemede", color = textTertiary)
    }

    /**
     * The LazyItemScope receiver means this can only be used as lazy list item content. It shows
     * AccountStatusCard with all of its parameters left at their defaults.
     */
    internal val `lambda$-268164438`: @Composable LazyItemScope.() -> Unit = {
        AccountStatusCard()
    }

    internal val `lambda$-775567585`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Kaydet",
            color = accentSoft,
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val `lambda$-389705183`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Vazgeç",
            color = textSecondary
        )
    }

    /**
     * The style comes from the current MaterialTheme typography, while the explicit textPrimary
     * color replaces the style's own color.
     */
    internal val `lambda$48314918`: @Composable () -> Unit = {
        Text(
            text = "Hakkımda",
            color = textPrimary,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * No color or style is set, so this text takes them from the composition around it.
     */
    internal val `lambda$1543668118`: @Composable () -> Unit = {
        Text("Örn. Gece sohbetlerini ve eski şarkıları severim")
    }
}

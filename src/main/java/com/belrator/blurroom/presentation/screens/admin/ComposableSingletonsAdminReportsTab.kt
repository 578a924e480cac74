/*
 * Holds four fixed composable lambdas for an admin reports screen: a refresh icon, a reports
 * heading, an empty-state placeholder and an optional-note label. Each is an object field, so it
 * is created once and the same instance is reused.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.textPrimary

object ComposableSingletonsAdminReportsTab {
    internal val `lambda$1633293969`: @Composable () -> Unit = { ->
          Icon(imageVector = Icons.Default.Refresh, contentDescription = "Yenile", tint = accentSoft)
        }

    /**
     * The LazyItemScope receiver means this and the next lambda can only be invoked as item
     * content inside a lazy list.
     */
    internal val `lambda$-1424322335`: @Composable LazyItemScope.() -> Unit = { ->
          Text(text = "Şikâyetler", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }

    internal val `lambda$1370160865`: @Composable LazyItemScope.() -> Unit = { ->
          EmptyState(icon = Icons.Default.Flag, title = "Şikâyet yok", message = "Yeni şikâyetler burada görünür.")
        }

    /**
     * Has no receiver, so it fits any plain composable slot.
     */
    internal val `lambda$-424458604`: @Composable () -> Unit = { ->
          Text(text = "Kişiye not (isteğe bağlı)")
        }
}

/*
 * Defines two fixed lambdas, each showing one line of text in a theme color. The RowScope receiver
 * matches the Row-based content slot that Material3 buttons take.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.textSecondary

object `ComposableSingletons$AccountStatusCardKt` {
    internal val `lambda$-411290867`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Gönder",
            color = accentSoft
        )
    }

    /**
     * Uses textSecondary, which keeps this label quieter than the accentSoft label defined above
     * it.
     */
    internal val `lambda$1809655627`: @Composable RowScope.() -> Unit = {
        Text(text = "Vazgeç", color = textSecondary)
    }
}

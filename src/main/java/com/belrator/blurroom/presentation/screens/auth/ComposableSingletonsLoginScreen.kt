/*
 * Provides a themed title for a password reset prompt and a row-scoped cancel label, both passed
 * through L and built once as object vals.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsLoginScreen {

    /**
     * Style follows MaterialTheme's titleLarge, while colour is pinned to textPrimary.
     */
    val passwordResetTitle: @Composable () -> Unit = { Text(text = L("Şifre sıfırlama"), color = textPrimary, style = MaterialTheme.typography.titleLarge) }

    val loginCancel: @Composable RowScope.() -> Unit = { Text(text = L("Vazgeç"), color = textSecondary) }
}

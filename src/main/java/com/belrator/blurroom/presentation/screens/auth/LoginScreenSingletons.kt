/*
 * Supplies a title and a cancel label for a password-reset dialog as shared composable lambdas.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * This lambda has no receiver, so it fits plain slots, and it takes its style from the theme's
 * titleLarge typography.
 */
internal val passwordResetTitle = @Composable {
                androidx.compose.material3.Text(
                    "Şifre sıfırlama",
                    color = com.belrator.blurroom.presentation.theme.textPrimary,
                    style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                )
            }
/**
 * Matches cancelLabel in text and colour, but is kept as a separate value.
 */
internal val loginCancelLabel: @Composable RowScope.() -> Unit = {
                androidx.compose.material3.Text("Vazgeç", color = com.belrator.blurroom.presentation.theme.textSecondary)
            }

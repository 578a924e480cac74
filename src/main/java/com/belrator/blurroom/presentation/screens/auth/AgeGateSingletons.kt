/*
 * Holds two composable lambdas with a RowScope receiver. Each draws one fixed Text in a colour
 * from the shared theme, so button rows can reuse the same label content.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver fits Material3 button content slots. The rose colour sets this label apart
 * from the logout label.
 */
internal val deleteAccountLabel: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text("Hesabımı ve verilerimi sil", color = com.belrator.blurroom.presentation.theme.rose)
}

internal val logoutLabel: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text("Çıkış yap", color = com.belrator.blurroom.presentation.theme.textSecondary)
}

/*
 * Holds three fixed composable lambdas, each drawing one Text label in a theme color. Being object
 * vals, each lambda is built once and the same instance is reused wherever it is passed into a
 * RowScope content slot.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsRoomRoleNotice {
    val `lambda-1`: @Composable RowScope.() -> Unit = { Text("Kamerayı aç", color = mint, fontWeight = FontWeight.SemiBold) }

    val `lambda-2`: @Composable RowScope.() -> Unit = { Text("Tamam", color = accent, fontWeight = FontWeight.SemiBold) }

    /**
     * This is the only one of the three without an explicit weight, so it renders at the default
     * weight, unlike the SemiBold mint and accent labels.
     */
    val `lambda-3`: @Composable RowScope.() -> Unit = { Text("Sonra", color = textSecondary) }
}

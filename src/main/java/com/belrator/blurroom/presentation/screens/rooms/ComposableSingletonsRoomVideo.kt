/*
 * Keeps two single-instance composable text lambdas. They differ in receiver: one fits plain
 * composable slots, the other only RowScope slots.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

internal object ComposableSingletonsRoomVideo {
    val `lambda-1`: @Composable () -> Unit = { Text("Görüntü kuralları", color = textPrimary) }

    val `lambda-2`: @Composable RowScope.() -> Unit = { Text("Vazgeç", color = textSecondary) }
}

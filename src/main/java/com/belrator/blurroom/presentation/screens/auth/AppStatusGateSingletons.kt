/*
 * Defines one composable lambda with a ColumnScope receiver that shows a hint line in the
 * secondary text colour at 13 sp.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Because of the ColumnScope receiver, this lambda can only be invoked inside a Column content
 * block.
 */
internal val supportHint: @Composable ColumnScope.() -> Unit = {
        androidx.compose.material3.Text(
            "Bir hata olduğunu düşünüyorsan destek@mail.example adresine yaz.",
            color = com.belrator.blurroom.presentation.theme.textSecondary,
            fontSize = 13.sp,
        )
    }

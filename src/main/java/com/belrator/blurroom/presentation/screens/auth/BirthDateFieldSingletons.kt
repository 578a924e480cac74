/*
 * Keeps the label, placeholder, icon and dialog button contents for a birth-date field as
 * top-level composable lambdas, so each value is created only once.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Cake
import androidx.compose.runtime.Composable

internal val birthDateLabel = @Composable {
    androidx.compose.material3.Text("Doğum tarihi")
}
/**
 * Shows the expected date pattern, with dot separators, as hint text.
 */
internal val birthDatePlaceholder = @Composable {
    androidx.compose.material3.Text("GG.AA.YYYY")
}
/**
 * A null contentDescription makes accessibility services treat the cake icon as decorative.
 */
internal val birthDateIcon = @Composable {
        androidx.compose.material3.Icon(
            androidx.compose.material.icons.Icons.Default.Cake,
            contentDescription = null,
        )
    }
/**
 * Unlike the plain lambdas above, this one has a RowScope receiver so it fits button content
 * slots.
 */
internal val confirmLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text("Tamam", color = com.belrator.blurroom.presentation.theme.accentSoft)
    }
internal val cancelLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text("Vazgeç", color = com.belrator.blurroom.presentation.theme.textSecondary)
    }

/*
 * Plain holder for one tile's icon, label, optional subtitle, color and click action, where sub
 * may be null.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal class ManageTile(
    val icon: ImageVector,
    val label: String,
    val sub: String?,
    val color: Color,
    val onClick: () -> Unit,
)

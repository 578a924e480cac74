package com.belrator.blurroom.presentation.navigation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class, so styles with equal fields compare equal; action may be null.
 */
private data class NoticeStyle(val icon: ImageVector, val color: Color, val action: String?)

/*
 * Private holder pairing an icon, a color and a title for one notification style.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class NotifStyle(val icon: ImageVector, val color: Color, val title: String)

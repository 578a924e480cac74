package com.belrator.blurroom.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.glassBorder

/**
 * One theme tile of the theme picker: the theme's gradient with its art on top and its name at
 * the bottom; the selected tile gets an accent border.
 */
@Composable
fun ThemeSwatch(
    theme: RoomTheme,
    selected: Boolean,
    modifier: Modifier = Modifier,
    height: Dp,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(16.dp)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(shape)
            .background(Brush.linearGradient(listOf(theme.start, theme.end)))
            .roomThemeArt(theme)
            .border(if (selected) 2.dp else 1.dp, if (selected) accent else glassBorder, shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.BottomStart,
    ) {
        if (theme.name.isNotEmpty()) {
            Text(
                L(theme.name),
                modifier = Modifier.padding(8.dp),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/*
 * Renders one GIF cell of the picker's staggered grid: it fills the column width, takes its height
 * from the GIF's own proportions within fixed bounds, and hands the GIF to onPick when tapped.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.presentation.platform.AnimatedGif
import com.belrator.blurroom.shared.chat.GifItem

internal class GifPickerItemContent(
    private val items: List<GifItem>,
    private val onPick: (GifItem) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        val g = items[index]
        // Height/width ratio; square when the width is unknown.
        val ratio =
            if (g.width > 0) {
                (g.height.toFloat() / g.width.toFloat())
            } else {
                1f
            }
        // aspectRatio wants width over height, so 1/ratio is used: a 200×400 GIF gives 0.5, a
        // 100×500 one gives 0.2 and is clamped to 0.4, and zero height gives infinity, clamped to
        // 3.
        AnimatedGif(
            g.preview,
            "GIF gönder",
            Modifier
                .fillMaxWidth()
                .aspectRatio((1f / ratio).coerceIn(0.4f, 3f))
                .clip(RoundedCornerShape(12.dp))
                .clickable(role = Role.Button) { onPick(g) },
        )
    }
}

/*
 * Fills a lazy staggered grid with GIF picker cells, one animated preview per GifItem, each sized
 * to that GIF's own proportions so columns stagger, with a tap handing the item to onPick.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.platform.AnimatedGif
import com.belrator.blurroom.shared.chat.GifItem

// GIF izgarasının kutuları; dokunulan GIF onPick'e verilir.
internal fun LazyStaggeredGridScope.gifPickerItems(
    gifs: List<GifItem>,
    onPick: (GifItem) -> Unit,
) {
    // An empty list adds no cells.
    items(gifs) { gif ->
        // Genişliği bilinmeyen GIF kare sayılır; oran 0.4..3 aralığına sıkıştırılır.
        val ratio = if (gif.width > 0) gif.height.toFloat() / gif.width else 1f
        // The ratio is height over width, so it is inverted for aspectRatio: a 200-wide, 600-high
        // GIF gives 1/3, raised to 0.4. Clip comes before clickable so the touch feedback stays
        // inside the rounded corners.
        AnimatedGif(
            gif.preview,
            L("GIF gönder"),
            Modifier
                .fillMaxWidth()
                .aspectRatio((1f / ratio).coerceIn(0.4f, 3f))
                .clip(RoundedCornerShape(12.dp))
                .clickable(role = Role.Button) { onPick(gif) },
        )
    }
}

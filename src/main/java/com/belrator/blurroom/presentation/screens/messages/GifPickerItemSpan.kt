/*
 * Turns a per-item span function into the index-based span lambda a staggered grid takes, looking
 * up the GIF at that index.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.belrator.blurroom.shared.chat.GifItem

/** GIF picker — span lambda by index. */
internal class GifPickerItemSpan(
    private val span: (Any?) -> StaggeredGridItemSpan,
    private val items: List<GifItem>,
) : Function1<Int, StaggeredGridItemSpan> {
    override fun invoke(index: Int): StaggeredGridItemSpan =
        span(items[index])
}

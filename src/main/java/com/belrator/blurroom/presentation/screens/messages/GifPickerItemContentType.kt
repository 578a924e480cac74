package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.shared.chat.GifItem

/** GIF picker — content type lambda by index. */
internal class GifPickerItemContentType(
    private val items: List<GifItem>,
) : Function1<Int, Any?> {
    /**
     * Every item shares one null content type; an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? = items[index].let { null }
}

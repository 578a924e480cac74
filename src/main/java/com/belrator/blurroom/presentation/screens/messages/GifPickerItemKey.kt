/*
 * Adapts a per-item key function to the index-based key lambda that a lazy grid takes.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.shared.chat.GifItem

/** GIF picker — key lambda by index. */
internal class GifPickerItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<GifItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

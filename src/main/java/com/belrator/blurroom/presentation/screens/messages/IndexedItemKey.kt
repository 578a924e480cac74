/*
 * Maps a list index to a key by passing the index and its chat to key.
 */
package com.belrator.blurroom.presentation.screens.messages

private class IndexedItemKey(
    private val key: (Int, ChatPreview) -> Any,
    private val items: List<ChatPreview>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Maps a lazy-list index to that row's key by passing the index and its ChatPreview to key.
 */
package com.belrator.blurroom.presentation.screens.messages

// Item key for itemsIndexed: delegates to the key function with the item at the index.
class MessagesItemKey(
    private val key: (Int, ChatPreview) -> Any,
    private val items: List<ChatPreview>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

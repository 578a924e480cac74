/*
 * Gives every index a null content type; reading items[index] first still throws for out-of-range
 * indices.
 */
package com.belrator.blurroom.presentation.screens.messages

// Content type for itemsIndexed: every chat row shares the same (null) type.
class MessagesItemContentType(
    private val items: List<ChatPreview>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

/*
 * Turns an item-level content-type function into an index-based one by looking up items[index]
 * first.
 */
package com.belrator.blurroom.presentation.screens.avatars

class GiftFriendItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: kotlin.collections.List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * It reads the item at the given index and returns the contentType function's result for it, which
 * may be null.
 */
package com.belrator.blurroom.presentation.components

// Maps an item index to the content type of the item at that index
class TopicPageItemsDefault3(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }
}

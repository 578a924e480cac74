/*
 * It reads the item at the given index and returns the key function's result for it; an
 * out-of-range index throws.
 */
package com.belrator.blurroom.presentation.components

// Maps an item index to the key of the item at that index
class TopicPageItemsDefault2(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key.invoke(item)
    }
}

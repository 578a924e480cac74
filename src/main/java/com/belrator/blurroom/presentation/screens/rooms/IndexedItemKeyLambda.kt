/*
 * Turns a per-item key function into a key lookup by list position.
 */
package com.belrator.blurroom.presentation.screens.rooms

class IndexedItemKeyLambda<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        // The index must lie in 0 until items.size, or the list access throws.
        return key.invoke(items[index])
    }
}

/*
 * Turns a per-item key function into a per-index one by reading items[index] first.
 */
package com.belrator.blurroom.presentation.screens.rooms

private class ItemKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Maps a list index to the key of the item there, possibly null.
 */
package com.belrator.blurroom.presentation.screens.admin

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}

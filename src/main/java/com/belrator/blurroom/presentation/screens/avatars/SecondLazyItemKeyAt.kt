/*
 * Returns the key function's result for items[index]; an out-of-range index throws.
 */
package com.belrator.blurroom.presentation.screens.avatars

private class SecondLazyItemKeyAt(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

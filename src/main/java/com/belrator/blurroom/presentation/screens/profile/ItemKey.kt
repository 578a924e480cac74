/*
 * Adapts a per-item key function to an index lookup; indices outside the list throw.
 */
package com.belrator.blurroom.presentation.screens.profile

class ItemKey(private val key:(Any?)->Any?, private val items: List<Any?>)
    : (Int) -> Any? {
    override fun invoke(index: Int)= key(items[index])
}

/*
 * Index-to-key adapter whose key function must return non-null, though the result type allows
 * null.
 */
package com.belrator.blurroom.presentation.screens.admin

private class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}

/*
 * Index-to-content-type adapter whose mapper must return non-null, though the result type allows
 * null.
 */
package com.belrator.blurroom.presentation.screens.admin

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

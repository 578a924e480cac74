/*
 * Same index adapter for content type; an out-of-range index throws IndexOutOfBoundsException.
 */
package com.belrator.blurroom.presentation.screens.admin

private class ItemContentTypeLookupB(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }

/*
 * Turns a per-item content type function into a lookup by index; the result may be null.
 */
package com.belrator.blurroom.presentation.screens.admin

private class AdminPermanentRoomContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

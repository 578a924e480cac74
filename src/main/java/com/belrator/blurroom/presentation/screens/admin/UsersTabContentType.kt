/*
 * Maps a list index to the content type of the item at that index.
 */
package com.belrator.blurroom.presentation.screens.admin

class UsersTabContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

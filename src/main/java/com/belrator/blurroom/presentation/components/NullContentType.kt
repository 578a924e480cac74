/*
 * A content-type function that maps every item, null included, to null.
 */
package com.belrator.blurroom.presentation.components

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

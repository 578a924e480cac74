/*
 * Content-type function that ignores its item and always returns null.
 */
package com.belrator.blurroom.presentation.screens.admin

private object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

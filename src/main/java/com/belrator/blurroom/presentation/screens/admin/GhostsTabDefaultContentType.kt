/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.belrator.blurroom.presentation.screens.admin

internal object GhostsTabDefaultContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}

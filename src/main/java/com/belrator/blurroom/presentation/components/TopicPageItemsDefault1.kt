/*
 * It ignores its argument and returns null for every item.
 */
package com.belrator.blurroom.presentation.components

// Default content type: no content type for any item
object TopicPageItemsDefault1 : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}

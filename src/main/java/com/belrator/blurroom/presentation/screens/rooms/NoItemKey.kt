/*
 * Key function that returns null for every item, whatever it is.
 */
package com.belrator.blurroom.presentation.screens.rooms

private object NoItemKey: Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}

/*
 * A single shared function that ignores its argument and always returns null.
 */
package com.belrator.blurroom.presentation.screens.rooms

private object NullItemType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}

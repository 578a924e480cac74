/*
 * A function that ignores its argument and always returns null.
 */
package com.belrator.blurroom.presentation.screens.rooms

object NullKeyLambda : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}

/*
 * Ignores its argument and always returns null.
 */
package com.belrator.blurroom.presentation.screens.rooms

internal object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

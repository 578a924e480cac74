/*
 * Ignores whatever item it gets and always returns null.
 */
package com.belrator.blurroom.presentation.screens.rooms

internal object NullItemKeyNested : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

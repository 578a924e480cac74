/*
 * Ignores the item it is given and always returns null.
 */
package com.belrator.blurroom.presentation.screens.avatars

private object SecondLazyNullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}

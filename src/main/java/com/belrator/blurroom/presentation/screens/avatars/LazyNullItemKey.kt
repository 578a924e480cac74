/*
 * Ignores its argument and returns null for every item passed in.
 */
package com.belrator.blurroom.presentation.screens.avatars

private object LazyNullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}

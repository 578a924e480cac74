/*
 * Returns null for every input, whatever item is passed.
 */
package com.belrator.blurroom.presentation.screens.avatars

private object GridNullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}

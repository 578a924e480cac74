/*
 * Maps every item to null, so no item gets a key of its own.
 */
package com.belrator.blurroom.presentation.screens.profile

/** Varsayılan öğe anahtarı: her öğe için null. */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * A key function that returns null for every item, whatever the item is.
 */
package com.belrator.blurroom.presentation.screens.rooms

object DefaultItemKey : (Any?) -> Void? {
    override operator fun invoke(it: Any?) = null
}

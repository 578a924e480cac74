/*
 * Returns null for every item, so all rows share one content type.
 */
package com.belrator.blurroom.presentation.screens.rooms

// Content type used when the list gives none
object RoomDetailNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

package com.belrator.blurroom.presentation.screens.admin

// Default content type of a room list item: none
object RoomsTabNullType : (Any?) -> Nothing? {
    /**
     * Returns null for every argument, so all rooms share one content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}

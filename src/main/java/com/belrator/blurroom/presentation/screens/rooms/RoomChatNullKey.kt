/*
 * Key function that ignores its item and always returns null.
 */
package com.belrator.blurroom.presentation.screens.rooms

private object RoomChatNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

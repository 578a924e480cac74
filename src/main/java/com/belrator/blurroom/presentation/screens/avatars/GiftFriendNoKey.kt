/*
 * Item function that ignores its argument and always returns null.
 */
package com.belrator.blurroom.presentation.screens.avatars

object GiftFriendNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

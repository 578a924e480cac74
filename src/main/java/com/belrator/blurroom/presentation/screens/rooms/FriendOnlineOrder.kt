/*
 * Compares friends by their live online flags so a sort lists them in that order.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.State
import com.belrator.blurroom.data.model.Friend

// Orders online friends before offline ones.
class FriendOnlineOrder(private val friendOnline: State<Map<String, Boolean>>) : Comparator<Any?> {
    /**
     * The arguments are swapped so true sorts first. For example, an online a and an offline b
     * give compareValues(false, true), which is negative. Both arguments must be Friend, and an id
     * missing from the map counts as offline.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(friendOnline.value[(b as Friend).friendId] == true, friendOnline.value[(a as Friend).friendId] == true)
}

package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.runtime.State
import com.belrator.blurroom.data.model.Friend

/**
 * Re-orders the visible list so online friends float to the top, while
 * keeping the existing order within each group.
 */
private class OnlineFirstComparator<T>(
    private val friendOnlineStatus: State<Map<String, Boolean>>,
) : Comparator<Friend> {

    override fun compare(a: Friend, b: Friend): Int {
        val bOnline = friendOnlineStatus.value[b.friendId] == true
        val aOnline = friendOnlineStatus.value[a.friendId] == true

        // b is compared with a so that true sorts first. Two friends with the same status give 0.
        return compareValues(bOnline, aOnline)
    }
}

/*
 * Renders one entry of a lazy friend list as a chip, looking up that friend's online flag and
 * storing the tapped friend in shared selection state.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.belrator.blurroom.data.model.Friend

/**
 * Listedeki bir arkadaşı çevrimiçi durumuyla birlikte [FriendChip] olarak gösterir.
 */
@Composable
internal fun LazyItemScope.FriendItem(
    index: Int,
    items: List<Friend>,
    friendOnlineStatus: State<Map<String, Boolean>>,
    selectedFriend: MutableState<Friend?>,
) {
    // The index must lie within items, or the list access throws.
    val friend = items[index]
    // A friend absent from the status map counts as offline, because the lookup yields null and
    // only an explicit true passes.
    val isOnline = friendOnlineStatus.value[friend.friendId] == true
    // Keyed on the friend, so the click lambda is reused across recompositions and rebuilt only
    // when another friend fills this slot.
    val onSelect = remember(friend) { { selectedFriend.value = friend } }
    FriendChip(
        friend = friend,
        online = isOnline,
        onClick = onSelect,
    )
}

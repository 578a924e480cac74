/*
 * Renders one row of a lazy friend list as a FriendChip. It reads the friend at the index, derives
 * online and pinned flags, and keeps the click and long-click handlers remembered across
 * recompositions.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.shared.social.Pins
import com.belrator.blurroom.shared.social.PinsRepository
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.FriendListItem(
    index: Int,
    items: List<Friend>,
    pinnedFriends: List<String>,
    myUid: String?,
    pinScope: CoroutineScope,
    pinsRepo: PinsRepository,
    pins: State<Pins>,
    premium: Boolean,
    friendOnlineStatus: State<Map<String, Boolean>>,
    selectedFriend: MutableState<Friend?>,
    snackbarHostState: SnackbarHostState,
) {
    // An out-of-range index throws.
    val friend = items[index]
    // A friend absent from the status map counts as offline, as does a false entry.
    val online = friendOnlineStatus.value[friend.friendId] == true
    // Pinned state here comes from pinnedFriends, not from the pins passed to the pin handler.
    val isCurrentlyPinned = pinnedFriends.contains(friend.friendId)

    // Callbacks are remembered and rebuilt only when their inputs change.
    val onSelect = remember(friend) { FriendSelectHandler(friend, selectedFriend) }
    val onPin = remember(myUid, pinScope, pinsRepo, pins, premium, friend) {
        FriendPinHandler(friend, myUid, pinScope, pinsRepo, premium, snackbarHostState, pins)
    }

    FriendChip(
        friend = friend,
        online = online,
        isCurrentlyPinned = isCurrentlyPinned,
        onClick = onSelect,
        onLongClick = onPin,
    )
}

/** Selects [friend] in the shared selection state. */
class FriendSelectHandler(
    private val friend: Friend,
    private val selectedFriend: MutableState<Friend?>,
) : () -> Unit {
    override fun invoke() = selectFriend(selectedFriend, friend)
}

/** Toggles [friend]'s pin; does nothing while the user id is unknown. */
class FriendPinHandler(
    private val friend: Friend,
    private val myUid: String?,
    private val scope: CoroutineScope,
    private val pinsRepo: PinsRepository,
    private val premium: Boolean,
    private val snackbarHostState: SnackbarHostState,
    private val pins: State<Pins>,
) : () -> Unit {
    override fun invoke() {
        togglePin(myUid ?: return, scope, pinsRepo, premium, snackbarHostState, pins, friend)
    }
}

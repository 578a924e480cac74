/*
 * Renders one row of a lazy friend list as a FriendChip, serving as the item-content function
 * called with the item scope, index, composer and change flags. It reads the friend at the index,
 * derives online and pinned flags, and keeps click and long-click handlers remembered in the
 * composer across recompositions; the two remember blocks must stay in this order because each
 * reads the next slot.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.shared.social.PinsRepository

import kotlinx.coroutines.CoroutineScope

class FriendListItem(
    private val items: List<Friend>,
    private val pinnedFriends: List<String>,
    private val myUid: String?,
    private val pinScope: CoroutineScope,
    private val pinsRepo: PinsRepository,
    private val pins: State<Set<Pair<String, String?>>>,
    private val premium: Boolean,
    private val friendOnlineStatus: State<Map<String, Boolean>>,
    private val selectedFriend: MutableState<Friend?>,
    private val snackbarHostState: SnackbarHostState
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // An out-of-range index throws.
        val friend = items.get(index)
        `$composer`.startReplaceGroup(721536227)
        // A friend absent from the status map counts as offline, as does a false entry.
        val online = friendOnlineStatus.value.get(friend.friendId) == true
        // Pinned state here comes from pinnedFriends, not from the pins set passed to the pin
        // handler.
        val isCurrentlyPinned = pinnedFriends.contains(friend.friendId)

        // Callbacks are remembered in the composer and rebuilt only when their inputs change.
        val selectInvalid = `$composer`.changedInstance(friend)
        var selectValue = `$composer`.rememberedValue()
        if (selectInvalid || selectValue === Composer.Empty) {
            selectValue = FriendSelectHandler(friend, selectedFriend)
            `$composer`.updateRememberedValue(selectValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onSelect = selectValue as () -> Unit

        // Uses `or` rather than `||` so every changed check runs each time; each one consumes a
        // composer slot, and skipping some would shift the slots read on the next pass.
        val pinInvalid = `$composer`.changed(myUid) or
            `$composer`.changedInstance(pinScope) or
            `$composer`.changedInstance(pinsRepo) or
            `$composer`.changed(pins) or
            `$composer`.changed(premium) or
            `$composer`.changedInstance(friend)
        var pinValue = `$composer`.rememberedValue()
        if (pinInvalid || pinValue === Composer.Empty) {
            pinValue = FriendPinHandler(friend, myUid, pinScope, pinsRepo, premium, snackbarHostState, pins)
            `$composer`.updateRememberedValue(pinValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onPin = pinValue as () -> Unit

        FriendChip(
            friend = friend,
            online = online,
            isCurrentlyPinned = isCurrentlyPinned,
            onClick = onSelect,
            onLongClick = onPin,
            `$composer` = `$composer`,
            `$changed` = Friend.`$stable`
        )
        `$composer`.endReplaceGroup()
    }
}

/*
 * Private accessors unwrap Compose State values, and writers replace MutableState values; choosing
 * a friend stores it in a nullable MutableState, and confirming an unblock passes that friend's
 * friendId to ProfileViewModel and then resets the selection to null.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.runtime.State
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel

// Small helpers that read Compose state for the settings and blocked-users
// screens, and helpers that write to that state when a friend is chosen or a
// dialog field changes.

private fun State<GhostSession?>.currentGhostSession(): GhostSession? = value
private fun State<User>.currentUser(): User = value
private fun State<String>.currentQuery(): String = value
private fun State<List<Friend>>.blockedFriends(): List<Friend> = value
private fun State<Boolean>.isEnabled(): Boolean = value
/**
 * Both the click path and the unblock path write through here, and passing null clears the
 * selection.
 */
private fun setSelectedFriend(state: androidx.compose.runtime.MutableState<Friend?>, friend: Friend?) {
    state.value = friend
}

private fun onFriendClick(friend: Friend, state: androidx.compose.runtime.MutableState<Friend?>) {
    setSelectedFriend(state, friend)
}

private fun onConfirmUnblock(
    model: ProfileViewModel,
    friend: Friend,
    state: androidx.compose.runtime.MutableState<Friend?>,
) {
    // The unblock request uses the friend handed in, so it runs before the selection state is
    // reset.
    model.unblockUser(friend.friendId)
    setSelectedFriend(state, null)
}

/**
 * Stores the string unchanged, including an empty one, and does no trimming or checking.
 */
private fun setDialogInput(state: androidx.compose.runtime.MutableState<String>, value: String) {
    state.value = value
}
/**
 * Same write as setDialogInput, kept on a separate state holder for the confirmation field.
 */
private fun setDialogConfirmation(state: androidx.compose.runtime.MutableState<String>, value: String) {
    state.value = value
}

private fun State<List<Friend>>.friendList(): List<Friend> = value
private fun State<Float>.sliderValue(): Float = value

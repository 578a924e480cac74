/*
 * Fills in blank sender usernames on each emitted friend-request list, then publishes the list to
 * the view model's request state.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend

import kotlinx.coroutines.flow.FlowCollector

class FriendRequestsCollector(
    private val model: ProfileViewModel
) : FlowCollector<List<Friend>> {

    override suspend fun emit(value: List<Friend>) {
        val resolved = value.map { req ->
            if (req.senderUsername.isBlank()) {
                // When the user lookup returns null, the raw userId is shown as the name.
                val name = model.userRepository.getUserByIdSuspend(req.userId)?.username
                    ?: req.userId
                req.copy(senderUsername = name)
            } else req
        }
        model._friendRequests.value = resolved
    }
}

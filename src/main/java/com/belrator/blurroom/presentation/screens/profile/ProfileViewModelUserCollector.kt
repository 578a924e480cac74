/*
 * For each user it gets, it stores the user in the view model, ensures a non-null user's search
 * key, and rebuilds the blocked list as BLOCKED Friend entries.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.FriendStatus
import com.belrator.blurroom.data.model.User
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileViewModelUserCollector(private val viewModel: ProfileViewModel) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        // The user is stored before the suspending repository calls, so observers see it while
        // blocked names are still resolving.
        viewModel._currentUser.value = value
        val user = value
        if (user != null) {
            viewModel.userRepository.ensureSearchKey(user)
        }
        // A null user or null list gives an empty blocked list; a missing user or blank username
        // falls back to "Kullanıcı".
        viewModel._blockedUsers.value = (value?.blockedUsers ?: emptyList()).map { friendUserId ->
            // Cached names are reused; unknown ids are looked up once and cached
            val name = viewModel.blockedNames[friendUserId]
                ?: (viewModel.userRepository.getUserByIdSuspend(friendUserId)?.username?.takeIf { it.isNotBlank() }
                    ?: "Kullanıcı").also { viewModel.blockedNames[friendUserId] = it }
            // userId comes from viewModel.currentUserId, not from the emitted user.
            Friend(
                userId = viewModel.currentUserId,
                friendUserId = friendUserId,
                friendUsername = name,
                status = FriendStatus.BLOCKED
            )
        }
    }
}

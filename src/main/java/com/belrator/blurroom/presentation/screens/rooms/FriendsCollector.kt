package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Friend

import kotlinx.coroutines.flow.FlowCollector

/** Collector: arkadaş id kümesini ve kullanıcı adlarıyla zenginleştirilmiş arkadaş listesini günceller. */
private class FriendsCollector(private val viewModel: RoomDetailViewModel) :
    FlowCollector<List<Friend>> {

    override suspend fun emit(value: List<Friend>) {
        viewModel._friendIds.value = value.map { it.friendId }.toSet()
        // Kullanıcı adını önbellekten ekle; önbellekte yoksa depodan çekip sakla.
        viewModel._friends.value = value.map { friend ->
            var username = viewModel.friendNames[friend.friendId]
            // Only a missing cache entry triggers a fetch; an unknown user caches an empty name,
            // so it is not fetched again.
            if (username == null) {
                username = viewModel.userRepository.getUserByIdSuspend(friend.friendId)
                    ?.username.orEmpty()
                viewModel.friendNames[friend.friendId] = username
            }
            // A blank name keeps the friend's own username instead of overwriting it.
            if (username.isNotBlank()) friend.copy(friendUsername = username) else friend
        }
    }
}

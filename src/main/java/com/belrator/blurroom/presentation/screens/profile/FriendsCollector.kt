/*
 * Keeps only accepted friends from each emitted list, fills blank usernames from the user
 * repository and publishes the result. It also keeps one online-status job per current friend in
 * the shared onlineStatusJobs map, launching jobs for new friends and cancelling the jobs of
 * friends who have dropped out.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.data.model.FriendStatus

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

class FriendsCollector(
    private val model: ProfileViewModel
) : FlowCollector<List<Friend>> {

    override suspend fun emit(value: List<Friend>) {
        val friends = value.filter { it.status == FriendStatus.ACCEPTED }
        val enriched = friends.map { f ->
            if (f.friendUsername.isBlank()) {
                val name = model.userRepository.getUserByIdSuspend(f.friendId)?.username ?: f.friendId
                f.copy(friendUsername = name)
            } else f
        }
        model._friends.value = enriched

        // Her arkadaş için online-status flow'u ayakta tut.
        enriched.forEach { friend ->
            if (!model.onlineStatusJobs.containsKey(friend.friendId)) {
                model.onlineStatusJobs[friend.friendId] = model.viewModelScope.launch {
                    model.userRepository.getUserFlow(friend.friendId).collect { user ->
                        val map = model._friendOnlineStatus.value.toMutableMap()
                        map[friend.friendId] = user?.isOnline ?: false
                        model._friendOnlineStatus.value = map
                    }
                }
            }
        }

        val keep = enriched.map { it.friendId }.toSet()
        // Collected into a list first, so the map is not modified while its keys are being
        // iterated.
        val toRemove = model.onlineStatusJobs.keys.filter { it !in keep }
        toRemove.forEach { id ->
            model.onlineStatusJobs[id]?.cancel()
            model.onlineStatusJobs.remove(id)
        }
    }
}

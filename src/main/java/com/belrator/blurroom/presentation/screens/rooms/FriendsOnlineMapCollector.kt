/*
 * Converts each User? it receives into one pair and passes it straight downstream, with no
 * buffering or filtering.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.User
import kotlinx.coroutines.flow.FlowCollector

// Maps a user update to (id, online); a missing user counts as offline.
class FriendsOnlineMapCollector(
    private val downstream: FlowCollector<Pair<String, Boolean>>,
    private val id: String,
) : FlowCollector<User?> {


    override suspend fun emit(value: User?) {
        val user = value
        // The null check runs first, so isOnline is read only on a non-null user.
        val pair = id to (user != null && user.isOnline)
        downstream.emit( pair)
    }
}

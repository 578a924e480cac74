/*
 * Wraps one user's update stream so that every upstream emission reaches the collector as exactly
 * one (id, online) pair.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FriendsOnlineMapFlow(
    private val upstream: Flow<User?>,
    private val id: String,
) : Flow<Pair<String, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, Boolean>>) {
        // The id comes from the constructor, not from the User, so a null update still carries it.
        upstream.collect(
            FriendsOnlineMapCollector(collector,
                id))
    }
}

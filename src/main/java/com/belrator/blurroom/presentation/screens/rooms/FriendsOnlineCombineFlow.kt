/*
 * Merges the per-friend (id, online) flows into one flow of maps, restarting combine on every
 * collection.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

// Combines each friend's (id, online) pair into a single id -> online map.
class FriendsOnlineCombineFlow(private val flowArray: Array<Flow<Pair<String, Boolean>>>) :
    Flow<Map<String, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Boolean>>) {
        // combine emits only after every source has emitted once, and toMap keeps the last pair
        // for a repeated id.
        combine(
            *flowArray,
            transform = { values -> values.toMap() })
            .collect(collector)
    }
}

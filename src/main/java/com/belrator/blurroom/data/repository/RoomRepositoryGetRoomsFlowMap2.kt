/*
 * Lazily adapts a query-snapshot flow into room lists: the source is collected only when collect
 * runs. Each run wraps the downstream collector in a new collector.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow

class RoomRepositoryGetRoomsFlowMap2(
    private val unsafeTransform: Flow<QuerySnapshot>,
) : Flow<List<Room>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<Room>>) {
        unsafeTransform.collect(RoomRepositoryGetRoomsFlowMap2Collector(collector))
    }
}

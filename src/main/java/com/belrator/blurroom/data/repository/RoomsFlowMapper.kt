package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Map bloğu,
 * Firestore Snapshot → @Serializable Room, okunamayan belgeler listeden düşer,
 * kapanmakta olan odalar listeden çıkarılır.
 */
internal class RoomsFlowMapper(
    private val source: Flow<QuerySnapshot>,
) : Flow<List<Room>> {
    override suspend fun collect(collector: FlowCollector<List<Room>>) {
        // Each collect gets its own RoomsFlowMapCollector, which emits one filtered list per query
        // snapshot.
        source.collect(RoomsFlowMapCollector(collector))
    }
}

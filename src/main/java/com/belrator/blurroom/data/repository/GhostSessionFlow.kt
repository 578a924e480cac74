/*
 * Wraps a stream of query snapshots as a stream of session lists. Each collect subscribes to the
 * source and hands every snapshot to a GhostSnapshotCollector, which emits one list per snapshot.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GhostSession
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** [QuerySnapshot] akışını [GhostSession] listesine çeviren [Flow] sarmalayıcısı. */
class GhostSessionFlow(
    private val source: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, GhostSession,) -> GhostSession?,
) : Flow<List<GhostSession>> {

    override suspend fun collect(collector: FlowCollector<List<GhostSession>>,) {
        source.collect(GhostSnapshotCollector(collector, transform,),)
    }
}

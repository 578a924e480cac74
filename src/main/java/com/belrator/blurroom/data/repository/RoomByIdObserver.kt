/*
 * Adapts a stream of document snapshots into a stream of nullable Room: each collection wraps the
 * given collector in a RoomByIdCollector and collects the upstream through it.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Belge anlık görüntü akışını RoomByIdCollector üzerinden Room akışına çevirir.
 */
internal class RoomByIdObserver(
    private val flow: Flow<DocumentSnapshot>,
) : Flow<Room?> {
    override suspend fun collect(collector: FlowCollector<Room?>) {
        flow.collect(RoomByIdCollector(collector))
    }
}

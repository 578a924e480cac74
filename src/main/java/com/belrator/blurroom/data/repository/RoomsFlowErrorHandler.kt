/*
 * Catch action for the room-list listener: it logs the failure, then emits an empty list so
 * observers clear the screen instead of showing stale rooms.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch bloğu:
 * hatada ekranı boş liste ile boşalt + logla.
 */
internal class RoomsFlowErrorHandler : suspend (FlowCollector<List<Room>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<Room>>, e: Throwable) {
        logFirestore("Odalar dinlenemedi", e)
        collector.emit(emptyList())
    }
}

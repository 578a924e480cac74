/*
 * Wraps a downstream collector and turns each document snapshot into a Room: a missing document is
 * passed on as null, while a document that fails to decode is logged and dropped.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

/**
 * Belge anlık görüntüsünü Room'a çözer; belge yoksa null yayar,
 * okunamayan belgeyi loglayıp atlar.
 */
internal class RoomByIdCollector<T>(
    private val collector: FlowCollector<T?>,
) : FlowCollector<DocumentSnapshot> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: DocumentSnapshot) {
        if (!value.exists) {
            collector.emit(null)
        } else {
            val room = if (value.exists) {
                try {
                    // Pending server timestamps are read as local estimates instead of null.
                    value.data<Room>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore("${value.reference.path} okunamadı", e)
                    null
                }
            } else null
            // A failed decode emits nothing, so the collector keeps the last Room it received.
            if (room != null) {
                collector.emit(room as T)
            }
        }
    }
}

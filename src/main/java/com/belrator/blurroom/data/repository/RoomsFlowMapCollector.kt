/*
 * Converts each query snapshot into a list of Room and forwards it downstream: missing documents
 * are skipped silently, documents that fail to decode are logged and skipped, and rooms whose
 * isClosing flag is set are filtered out.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

/**
 * Map bloğu: sorgu sonucundaki belgeleri Room listesine çevirir.
 */
internal class RoomsFlowMapCollector(
    private val downstream: FlowCollector<List<Room>>,
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        downstream.emit(
            value.documents
                .mapNotNull { snapshot ->
                    if (snapshot.exists) {
                        // A decode failure drops only this document, and the rest of the list is
                        // still emitted.
                        try {
                            snapshot.data<Room>(ServerTimestampBehavior.ESTIMATE)
                        } catch (e: Exception) {
                            logFirestore("${snapshot.reference.path} okunamadı", e)
                            null
                        }
                    } else null
                }
                .filter { room -> !room.isClosing }, // oda kapanışta
        )
    }
}

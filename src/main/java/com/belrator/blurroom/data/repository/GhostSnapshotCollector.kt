/*
 * Handles one query snapshot at a time. Each existing document is decoded into a GhostSession and
 * passed through the transform, which can drop it by returning null. The remaining sessions go
 * downstream as a single list, which may be empty.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

/**
 * [kotlinx.coroutines.flow.Flow] toplama tarafı. Her snapshot'ı çözümleyip dönüşümden geçirir ve
 * yayımlanacak listeye ekler.
 */
class GhostSnapshotCollector(
    private val collector: FlowCollector<List<GhostSession>>,
    private val transform: (DocumentSnapshot, GhostSession,) -> GhostSession?,
) : FlowCollector<QuerySnapshot> {

    override suspend fun emit(value: QuerySnapshot) {
        value.documents
            .mapNotNull { snapshot ->
                val ham = if (snapshot.exists) {
                    try {
                        // ESTIMATE gives server timestamps that are still pending a local estimate
                        // instead of null.
                        snapshot.data<GhostSession>(ServerTimestampBehavior.ESTIMATE)
                    } catch (e: Exception) {
                        // A document that fails to decode is logged with its path and skipped, so
                        // one bad document does not stop the rest of the list.
                        logFirestore("${snapshot.reference.path} okunamadı", e)
                        null
                    }
                } else {
                    null
                }
                ham?.let { transform(snapshot, it) }
            }
            .let { collector.emit(it) }
    }
}

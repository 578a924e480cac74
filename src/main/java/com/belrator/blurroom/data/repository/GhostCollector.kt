/*
 * Maps each snapshot of one session document to a GhostSession, decoding pending server timestamps
 * as local estimates.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GhostSession
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

class GhostCollector(
    private val collector: FlowCollector<GhostSession?>,
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        // Only an absent document emits null, so collectors can tell a missing document apart from
        // a decode failure, which leaves their previous value in place.
        if (!value.exists) {
            collector.emit(null)
        } else {
            val session = try {
                value.data<GhostSession>(ServerTimestampBehavior.ESTIMATE)
            } catch (e: Exception) {
                logFirestore("${value.reference.path} okunamadı", e)
                null
            }
            // Okunamayan belge için hiçbir şey yayılmaz.
            if (session != null) {
                collector.emit(session)
            }
        }
    }
}

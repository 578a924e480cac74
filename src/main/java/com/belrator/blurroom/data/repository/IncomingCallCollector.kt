/*
 * Reduces each query snapshot of incoming calls to at most one CallModel and emits it downstream.
 * When no document exists and decodes, it emits null.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.CallModel
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

class IncomingCallCollector(
    private val downstream: FlowCollector<CallModel?>
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        // Every document is decoded and the first that succeeds is kept. For example, if the first
        // of two documents fails to decode, the second is emitted.
        val incoming = value.documents.mapNotNull { doc ->
            val call = if (doc.exists) {
                try {
                    doc.data(CallModel.serializer(), ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    // A decode failure is logged with the document path, and that document is
                    // skipped instead of failing the stream.
                    logFirestore("${doc.reference.path} okunamadı", e)
                    null
                }
            } else {
                null
            }
            // The id is always taken from the document, replacing any id in the stored data.
            call?.copy(id = doc.id)
        }.firstOrNull()
        downstream.emit(incoming)
    }
}

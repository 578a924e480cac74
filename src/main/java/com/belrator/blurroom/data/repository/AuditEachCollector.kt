/*
 * Turns each query snapshot into one emitted list of audit entries in the documents' order,
 * decoding each entry with estimated server timestamps and then passing it through the caller's
 * transform.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.AuditEntry
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

class AuditEachCollector(
    private val collector: FlowCollector<List<AuditEntry>>,
    private val transform: (DocumentSnapshot, AuditEntry) -> AuditEntry?,
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        collector.emit(
            value.documents.mapNotNull { document ->
                val dto = if (!document.exists) null else try {
                    document.data<AuditEntry>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    logFirestore("${document.reference.path} okunamadı", e)
                    null
                }
                // A missing document, one that fails to decode, or an entry the transform maps to
                // null is dropped, so three documents with one failed decode yield at most two
                // entries.
                dto?.let { transform(document, it) }
            }
        )
    }
}

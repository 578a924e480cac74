/*
 * Turns each Firestore query snapshot into one list of sanctions and passes it to the wrapped
 * collector. Each document is decoded, and a caller-supplied transform can keep, change or drop
 * it.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

class ObserveSanctionsEachCollector(
    private val unsafeFlow: FlowCollector<List<Sanction>>,
    private val transform: (DocumentSnapshot, Sanction) -> Sanction?,
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        return unsafeFlow.emit(
            value.documents.mapNotNull { document ->
                val sanction = if (document.exists) {
                    try {
                        // ESTIMATE fills server timestamps that are still pending with a local
                        // estimate instead of null.
                        document.data<Sanction>(ServerTimestampBehavior.ESTIMATE)
                    } catch (error: Exception) {
                        // A document that fails to decode is logged with its path and skipped, so
                        // the rest of the snapshot still emits.
                        logFirestore("${document.reference.path} okunamadı", error)
                        null
                    }
                } else {
                    null
                }

                // A null from the transform drops the document, and a snapshot with no usable
                // documents emits an empty list.
                sanction?.let { transform(document, it) }
            },
        )
    }
}

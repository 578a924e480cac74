/*
 * Turns each Firestore query snapshot into one list. Every document is decoded as
 * UserRepository.Star and passed with its snapshot to transform, and only the non-null results are
 * kept.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

internal class GivenStarsEachCollector<T>(
    private val collector: FlowCollector<List<T>>,
    private val transform: (DocumentSnapshot, UserRepository.Star) -> T?,
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        val items = value.documents.mapNotNull { doc ->
            val star = doc.takeIf { it.exists }?.let { snap ->
                try {
                    snap.data(UserRepository.Star.serializer(), ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    // A document that fails to decode is logged by its path and skipped, so one
                    // bad record doesn't end the stream.
                    logFirestore("${snap.reference.path} okunamadı", e)
                    null
                }
            }
            star?.let { transform(doc, it) }
        }
        // A query that is empty, or whose documents were all skipped, still emits an empty list.
        collector.emit(items)
    }
}

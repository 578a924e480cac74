/*
 * Turns each Firestore query snapshot into one list. Every document is decoded as a Friend and
 * passed through the transform, and the non-null results go downstream in snapshot order.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector

class FriendsObserveEachCollector<T>(
    private val downstream: FlowCollector<List<T>>,
    private val transform: (DocumentSnapshot, Friend) -> T?,
) : FlowCollector<QuerySnapshot> {

    override suspend fun emit(value: QuerySnapshot) {
        val sonuc = value.documents.mapNotNull { doc ->
            // Her doküman tek başına çözülür; okunamayan doküman atlanır.
            val friend = if (!doc.exists) null
            else try {
                // Pending server timestamps are decoded with estimated values instead of being
                // left empty.
                decode(
                    Friend.serializer(),
                    doc.encodedData(ServerTimestampBehavior.ESTIMATE),
                    DecodeSettingsImpl.Builder().buildDecodeSettings(),
                )
            } catch (e: Exception) {
                // Okunamayan doküman günlüğe yazılır.
                logFirestore("${doc.reference.path} okunamadı", e)
                null
            }
            // A null from the transform also drops the document. For example, with three documents
            // where one is missing and one cannot be decoded, the list holds at most one item.
            friend?.let { transform(doc, it) }
        }
        // An empty list is still emitted when no document survives.
        downstream.emit(sonuc)
    }
}

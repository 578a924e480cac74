/*
 * Turns each QuerySnapshot into one list for the downstream collector. Every snapshot yields
 * exactly one emitted list, possibly empty, made by decoding each existing document as a Friend
 * and passing it to the transform.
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

/**
 * QuerySnapshot'u dokuman modeline cevirir; okunamayan dokumanlar loglanip atlanir.
 */
@PublishedApi
internal class GetFriendRequestsObserveEachCollector<T>(private val collector: FlowCollector<List<T>>, private val transform: (DocumentSnapshot, Friend) -> T?) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        collector.emit(value.documents.mapNotNull { doc ->
            val decodedDocument = if (doc.exists) {
                try {
                    // Pending server timestamps are decoded as local estimates instead of null.
                    decode(
                        Friend.serializer(),
                        doc.encodedData(ServerTimestampBehavior.ESTIMATE),
                        DecodeSettingsImpl.Builder().buildDecodeSettings()
                    )
                } catch (e: Exception) {
                    // A document that fails to decode is logged with its path and dropped, so one
                    // bad document does not stop the stream.
                    logFirestore("${doc.reference.path} okunamadı", e)
                    null
                }
            } else null
            // Missing documents and null transform results are also left out by mapNotNull.
            decodedDocument?.let { transform(doc, it) }
        })
    }
}

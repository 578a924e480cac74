/*
 * Turns each upstream query snapshot into one message list. Each existing document is decoded into
 * a Message and passed with its snapshot to transform, and the non-null results are emitted
 * downstream together.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector

class ConversationObserveEachCollector<T>(
    private val downstream: FlowCollector<List<Message>>,
    private val transform: (DocumentSnapshot, Message) -> Message?,
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        val snapshot = value as QuerySnapshot
        val messages = snapshot.documents.mapNotNull { doc ->
            val message = if (!doc.exists) {
                null
            } else {
                try {
                    // ESTIMATE fills pending server timestamps with a local estimate rather than
                    // null, so messages the server has not yet written still decode.
                    val encoded = doc.encodedData(ServerTimestampBehavior.ESTIMATE)
                    val settings = DecodeSettingsImpl.Builder().buildDecodeSettings()
                    decode(Message.serializer(), encoded, settings)
                } catch (e: Exception) {
                    // A decode failure logs the document path and drops only that document, so one
                    // bad record does not fail the whole emission.
                    logFirestore("${doc.reference.path} okunamadı", e)
                    null
                }
            }
            message?.let { transform(doc, it) }
        }
        downstream.emit(messages)
    }
}

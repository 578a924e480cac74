package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] used by [ConversationsFlow.collect]. Decodes each existing
 * document as a [Message], logs the ones that cannot be read and emits the
 * non-null results of [transform].
 */
internal class ConversationsCollector<T>(
    private val collector: FlowCollector<List<T>>,
    private val transform: (DocumentSnapshot, Message) -> T?
) : FlowCollector<QuerySnapshot> {
    /**
     * Emits exactly one list per snapshot; it can be shorter than the snapshot's documents, or
     * empty.
     */
    override suspend fun emit(value: QuerySnapshot) {
        collector.emit(value.documents.mapNotNull { snapshot ->
            val entity = if (snapshot.exists) {
                try {
                    // ESTIMATE reads a pending server timestamp as a local estimate instead of
                    // null, so newly written messages still carry a time.
                    snapshot.data<Message>(ServerTimestampBehavior.ESTIMATE)
                } catch (e: Exception) {
                    // One unreadable document is logged and dropped, so it does not fail the whole
                    // list.
                    logFirestore("${snapshot.reference.path} okunamadı", e)
                    null
                }
            } else {
                null
            }
            // Missing or undecodable documents never reach transform; a null result from it also
            // drops the document.
            entity?.let { transform(snapshot, it) }
        })
    }
}

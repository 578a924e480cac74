package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] that listens to [source], a Firestore messages query, and collects the
 * results with return types as specified in [transform].
 */
internal class ConversationsFlow(
    private val source: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, Message) -> Message?
) : Flow<List<Message>> {
    /**
     * Each call collects source and turns every snapshot into one list through
     * ConversationsCollector.
     */
    override suspend fun collect(collector: FlowCollector<List<Message>>) {
        source.collect(ConversationsCollector(collector, transform))
    }
}

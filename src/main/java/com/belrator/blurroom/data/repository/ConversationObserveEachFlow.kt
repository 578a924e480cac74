/*
 * Turns a flow of query snapshots into a flow of message lists by collecting upstream through
 * ConversationObserveEachCollector. Each collect subscribes to upstream again, and transform runs
 * for every decoded document of every snapshot.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConversationObserveEachFlow(
    private val upstream: Flow<QuerySnapshot>,
    private val transform: (DocumentSnapshot, Message) -> Message?,
) : Flow<List<Message>> {
    override suspend fun collect(collector: FlowCollector<List<Message>>) {
        upstream.collect(
            ConversationObserveEachCollector(
                downstream = collector,
                transform = transform,
            ),
        )
    }
}

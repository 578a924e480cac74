/*
 * Wraps an upstream message-list flow so that each emitted list passes through
 * ConversationMapCollector, leaving only the conversation between userId1 and userId2. Filtering
 * runs on every collect call, and collectors share no state.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConversationMapFlow(
    private val upstream: Flow<List<Message>>,
    private val userId1: String,
    private val userId2: String,
) : Flow<List<Message>> {
    override suspend fun collect(collector: FlowCollector<List<Message>>) {
        upstream.collect(
            ConversationMapCollector(
                downstream = collector,
                userId1 = userId1,
                userId2 = userId2,
            ),
        )
    }
}

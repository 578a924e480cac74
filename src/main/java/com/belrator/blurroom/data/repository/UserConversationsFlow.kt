/*
 * Adapts an untyped upstream flow into a flow of conversation lists by wrapping each collector in
 * a UserConversationsCollector, which then receives every upstream value.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserConversationsFlow(
    private val source: Flow<Any?>,
    private val repository: MessageRepository,
    private val userId: String,
) : Flow<List<Message>> {
    override suspend fun collect(collector: FlowCollector<List<Message>>) {
        source.collect(UserConversationsCollector(collector, repository, userId))
    }
}

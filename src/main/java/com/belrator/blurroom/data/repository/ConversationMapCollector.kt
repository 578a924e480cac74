/*
 * Keeps only the messages sent between userId1 and userId2, in either direction, that userId1 has
 * not hidden. It sorts them with ConversationMessageComparator and emits that list downstream.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Message
import kotlinx.coroutines.flow.FlowCollector

class ConversationMapCollector<T>(
    private val downstream: FlowCollector<List<Message>>,
    private val userId1: String,
    private val userId2: String,
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        val messages = value as List<Message>
        // Only userId1's hidden list is checked, so a message hidden only by userId2 stays in the
        // list.
        val mapped = messages
            .filter {
                ((it.senderId == userId1 && it.receiverId == userId2) ||
                    (it.senderId == userId2 && it.receiverId == userId1)) &&
                    userId1 !in it.hiddenFor
            }
            .sortedWith(ConversationMessageComparator())
        downstream.emit(mapped)
    }
}

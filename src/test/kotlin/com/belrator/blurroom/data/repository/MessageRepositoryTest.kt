/*
 * Sends two messages from "a", one to "b" and one to "c". Reading a's conversation from b's side
 * must show only the first message, and all of its ids must still be unread for b.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.Message
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageRepositoryTest : BackendTest() {
    @Test
    fun directMessageAppearsInBothSidesOfTheConversation() = runBlocking {
        val messages = koin<MessageRepository>()
        assertTrue(messages.sendMessage(Message(senderId = "a", receiverId = "b", content = "selam")))
        assertTrue(messages.sendMessage(Message(senderId = "a", receiverId = "c", content = "başka")))
        // `first { isNotEmpty }` skips any empty first emission. `withTimeout` fails the test
        // after 5 seconds if the message never arrives.
        val seen = withTimeout(5_000) { messages.getConversation("b", "a").first { it.isNotEmpty() } }
        assertEquals(listOf("selam"), seen.map { it.content })
        // Nothing has been read yet, so the unread ids must equal the ids of the conversation, in
        // the same order.
        assertEquals(seen.map { it.id }, messages.getUnreadMessageIds("b", "a"))
    }
}

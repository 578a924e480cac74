/*
 * Compose screen tests that first create a conversation through ChatViewModel and then render
 * MessagesScreen and ChatScreen, waiting until the sent text appears as a node. sendFromNewUser
 * must return, after the message is seen in messages, before setContent, so each screen opens on a
 * conversation that already holds the text.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.ScreenTest
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.compose.rememberNavController
import org.junit.Test

/** The conversation list and the chat thread open and show a sent message. */
class MessagesScreensTest : ScreenTest() {

    /**
     * Signs up two users. The second stays signed in and sends to the first, and the first user's
     * uid is returned for ChatScreen.
     */
    private fun sendFromNewUser(text: String): String {
        val peer = signUp()
        signUp()
        val chat = koin<ChatViewModel>()
        chat.loadChat(peer)
        awaitMain { chat.friendUser.value }
        chat.sendMessage(text)
        awaitMain { chat.messages.value.firstOrNull { it.content == text } }
        return peer
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun conversationListShowsTheChat() {
        sendFromNewUser("listede görün")
        compose.setContent { MessagesScreen(rememberNavController(), "tr") }
        waitForText("listede görün")
    }

    @Test
    fun chatScreenShowsTheThread() {
        val peer = sendFromNewUser("sohbette görün")
        compose.setContent { ChatScreen(peer, rememberNavController()) }
        waitForText("sohbette görün")
    }
}

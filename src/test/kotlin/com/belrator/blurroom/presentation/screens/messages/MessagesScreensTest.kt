package com.belrator.blurroom.presentation.screens.messages

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.compose.rememberNavController
import com.belrator.blurroom.BackendTest
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The conversation list and the chat thread open and show a sent message. */
class MessagesScreensTest : BackendTest() {
    val compose = createComposeRule()

    // As in BlurRoomThemeTest: the activity the compose rule starts, and the Compose resources' context.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.belrator.blurroom.resources.AndroidContextProvider")
        }
    }).around(compose)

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

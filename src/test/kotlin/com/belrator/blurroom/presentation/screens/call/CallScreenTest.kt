package com.belrator.blurroom.presentation.screens.call

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CallScreenTest : BackendTest() {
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

    @Test
    fun callScreenShowsThePeerMutesAndHangsUp() {
        val callee = signUp()
        val caller = signUp()
        val calls = koin<CallRepository>()
        val callId = runBlocking { calls.createCall(caller, "ben", callee, "selin")!! }
        compose.setContent { BlurRoomTheme { CallScreen(callId, rememberNavController()) } }
        compose.waitUntil(10_000) { compose.onAllNodes(hasTextExactly("selin")).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithContentDescription("Sesi Kapat").performClick()
        compose.waitUntil(10_000) { caller in runBlocking { calls.observeCallState(callId).first() }.mutedUsers }

        compose.onNodeWithContentDescription("Kapat").performClick()
        compose.waitUntil(10_000) { runBlocking { calls.getCallOnce(callId) }?.status == "ended" }
    }
}

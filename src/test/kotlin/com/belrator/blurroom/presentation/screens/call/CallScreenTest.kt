/*
 * Shows CallScreen for a call created directly with CallRepository, taps its mute and hang-up
 * controls, and checks each tap's effect on the stored call. The callee signs up first and the
 * caller last, so the caller is the signed-in user whose uid must appear in mutedUsers. Each wait
 * is bounded to 10 seconds.
 */
package com.belrator.blurroom.presentation.screens.call

import com.belrator.blurroom.ScreenTest
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

class CallScreenTest : ScreenTest() {

    @Test
    fun callScreenShowsThePeerMutesAndHangsUp() {
        val callee = signUp()
        val caller = signUp()
        val calls = koin<CallRepository>()
        // createCall returns a nullable id; !! fails the test at once if no call was created.
        val callId = runBlocking { calls.createCall(caller, "ben", callee, "selin")!! }
        compose.setContent { BlurRoomTheme { CallScreen(callId, rememberNavController()) } }
        compose.waitUntil(10_000) { compose.onAllNodes(hasTextExactly("selin")).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithContentDescription("Sesi Kapat").performClick()
        // Each poll of the condition takes a fresh first() snapshot of the call state.
        compose.waitUntil(10_000) { caller in runBlocking { calls.observeCallState(callId).first() }.mutedUsers }

        compose.onNodeWithContentDescription("Kapat").performClick()
        compose.waitUntil(10_000) { runBlocking { calls.getCallOnce(callId) }?.status == "ended" }
    }
}

/*
 * Launches the whole app and places a voice call from a friend's profile, then plays the friend's
 * side by writing call state through CallRepository or Firestore. callFromProfile signs in selin
 * and then ayse, so ayse is current, opens selin, taps the call button and waits for the ringing
 * text. It then returns the single calls document's id. The tests hang up, have the call rejected,
 * or accept it with half a minute left and try a paid extension without gold, each checking what
 * the screen shows next.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belrator.blurroom.AppLaunch
import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.utils.getString
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Calling a friend from the app's start (Profile → a friend → Sesli ara); the friend answers through CallRepository. */
@Config(qualifiers = "w411dp-h891dp")
class CallAppTest : AppLaunch() {
    /**
     * Reads the call once; the status is null if no call document is found.
     */
    private fun status(callId: String) = runBlocking { koin<CallRepository>().getCallOnce(callId)?.status }

    /** Me calling selin, a friend, from the profile; returns the call's id once the call screen rings. */
    private fun callFromProfile(): String {
        val peer = signIn("selin")
        val me = signIn("ayse")
        openFriend(me to "ayse", peer to "selin")
        compose.onNodeWithText(L("Sesli ara")).performClick()
        awaitText("Çaldırılıyor…")
        // single() fails unless exactly one call document exists, so the id returned is this
        // call's.
        return runBlocking { Firebase.firestore.collection("calls").get().documents.single().id }
    }

    @Test
    fun hangingUpReturnsToTheProfile() {
        val callId = callFromProfile()
        compose.onNodeWithContentDescription("Kapat").performClick()
        // The test waits for the stored status to become ended before checking the screen;
        // waitForIdle then lets navigation settle on the profile.
        awaitMain { status(callId) == "ended" }
        compose.waitForIdle()
        awaitText(getString("profile", AppLanguage.code))
        // After hanging up myself, the message saying the other side ended the call must not
        // appear.
        assertTrue(texts().none { "aramayı sonlandırdı" in it })
    }

    @Test
    fun rejectedCallLeavesTheCallScreen() {
        val callId = callFromProfile()
        runBlocking { koin<CallRepository>().updateCallStatus(callId, "rejected") }
        awaitText("selin aramayı reddetti")
        awaitText(getString("profile", AppLanguage.code))
        assertTrue(texts().none { "Çaldırılıyor…" in it })
    }

    @Test
    fun extendingWithoutGoldIsTold() {
        val callId = callFromProfile()
        val now = System.currentTimeMillis()
        // The friend accepts; the server's clock leaves half a minute.
        runBlocking {
            koin<CallRepository>().updateCallStatus(callId, "accepted")
            // acceptedAt is now and endsAt is now plus 30 000 ms, so the call screen has half a
            // minute left and offers the 2-gold extension.
            Firebase.firestore.document("calls/$callId").updateFields("acceptedAt" to now, "endsAt" to now + 30_000)
        }
        awaitText("uzat · 2 altın")
        // substring = true matches the button even if its label holds more than this phrase.
        compose.onNodeWithText("uzat · 2 altın", substring = true).performClick()
        awaitText("Yetersiz altın")
    }
}

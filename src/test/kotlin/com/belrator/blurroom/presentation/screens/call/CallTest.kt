/*
 * Tests call flows at the view-model level: calling from the profile with and without
 * do-not-disturb, ringing and accepting, the call token and time limit, rejection and the
 * unanswered timeout, mute, paid extension and ending. signUp leaves the newest user signed in,
 * and signInAs switches to another user by username. startCall signs in as the caller before
 * CallViewModel starts the call, and results are read back as the stored call status.
 */
package com.belrator.blurroom.presentation.screens.call

import android.os.Looper
import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.repository.CallRepository
import com.belrator.blurroom.presentation.screens.profile.ProfileViewModel
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CallTest : BackendTest() {
    private fun signInAs(uid: String) = runBlocking {
        val name = Firebase.firestore.collection("users").document(uid).get().get<String>("username")
        Firebase.auth.signInWithEmailAndPassword("$name@example.com", "secret1")
    }

    private fun status(callId: String) = runBlocking { koin<CallRepository>().getCallOnce(callId)?.status }

    /** [caller] calls [callee] through CallViewModel.startCall; returns the call id. */
    private fun startCall(caller: String, callee: String): String {
        signInAs(caller)
        var callId: String? = null
        // The call id comes back through a callback, so it is captured and awaited.
        koin<CallViewModel>().startCall(callee, "callee") { id, _ -> callId = id }
        return awaitMain { callId }
    }

    @Test
    fun callingFromTheProfileRingsOrLeavesAMissedCallOnDoNotDisturb() {
        val busy = signUp("doNotDisturb" to true)
        val free = signUp()
        // A third sign-up makes the current user neither the busy nor the free one.
        signUp()
        val profile = koin<ProfileViewModel>()
        awaitMain { profile.currentUser.value }
        // This callback throws if it runs, so opening a call to a do-not-disturb user fails the
        // test. Instead a snackbar text and one missed_call notification for busy are expected.
        profile.startCallTo(busy, "busy") { error("no call to a do-not-disturb user") }
        assertEquals("Bu kişi şu an meşgul 🔕", awaitMain { profile.snackbarMessage.value })
        val missed = runBlocking { Firebase.firestore.collection("notifications").get().documents.single() }
        // Type and recipient are compared as one pair, so a failure shows both values.
        assertEquals("missed_call" to busy, missed.get<String>("type") to missed.get<String>("toUserId"))

        var opened: String? = null
        profile.startCallTo(free, "free") { opened = it }
        assertEquals("ringing", status(awaitMain { opened }))
    }

    @Test
    fun calleeSeesTheRingingCallAndAcceptsIt() {
        val callee = signUp()
        val caller = signUp()
        val callId = startCall(caller, callee)
        assertEquals("ringing", status(callId))
        // Starting the call queues exactly one push, of type incoming_call.
        val push = runBlocking { Firebase.firestore.collection("notifications_queue").get().documents.single() }
        assertEquals("incoming_call", push.get<String>("type"))

        signInAs(callee)
        val model = koin<CallViewModel>()
        assertEquals(callId, awaitMain { model.incomingCall.value }.id)
        var opened: String? = null
        model.acceptCall { id, _ -> opened = id }
        assertEquals(callId, awaitMain { opened })
        assertEquals("accepted", status(callId))
    }

    @Test
    fun callTokenStartsTheClockForCallerAndCalleeOnly() = runBlocking {
        val callee = signUp()
        val caller = signUp()
        val callId = startCall(caller, callee)
        koin<CallRepository>().updateCallStatus(callId, "accepted")
        // Once the call is accepted, the caller gets a non-blank token and the stored limit is 600
        // seconds.
        assertTrue(koin<CallViewModel>().callConnection(callId).token.isNotBlank())
        assertEquals(600L, koin<CallRepository>().observeCallState(callId).first().limitSeconds)
        // A fresh sign-up makes a third user current; callConnection must throw for them, so only
        // caller and callee get tokens.
        signUp()
        assertTrue(runCatching { koin<CallViewModel>().callConnection(callId) }.isFailure)
    }

    @Test
    fun rejectedAndUnansweredCallsEnd() {
        val callee = signUp()
        val caller = signUp()
        val rejected = startCall(caller, callee)
        signInAs(callee)
        val model = koin<CallViewModel>()
        awaitMain { model.incomingCall.value }
        model.rejectCall()
        awaitMain { status(rejected).takeIf { it == "rejected" } }

        // Nobody answers: after 30 s the call is missed.
        val unanswered = startCall(caller, callee)
        // Moves the main looper's clock on 31 seconds, past the 30-second ring window, so the
        // timeout fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        awaitMain { status(unanswered).takeIf { it == "missed" } }
    }

    @Test
    fun muteShowsInTheCallState() = runBlocking {
        val callee = signUp()
        val caller = signUp()
        val callId = startCall(caller, callee)
        koin<CallViewModel>().setMicMuted(callId, true)
        // A new snapshot is read on each poll until the caller shows in mutedUsers; the set must
        // then hold the caller alone.
        val state = awaitMain { runBlocking { koin<CallRepository>().observeCallState(callId).first() }.takeIf { caller in it.mutedUsers } }
        assertEquals(setOf(caller), state.mutedUsers)
    }

    @Test
    fun extendingChargesTwoGoldAndAddsFiveMinutes() = runBlocking {
        val callee = signUp()
        val caller = signUp("goldBalance" to 10)
        val callId = startCall(caller, callee)
        koin<CallRepository>().updateCallStatus(callId, "accepted")
        val model = koin<CallViewModel>()
        // callConnection runs before endsAt is read with !!; as the token test shows, connecting
        // starts the call's clock.
        model.callConnection(callId)
        val before = koin<CallRepository>().observeCallState(callId).first().endsAt!!
        val extension = model.extendCall(callId, "r1").getOrThrow()
        // The caller had 10 gold and pays 2, leaving 8, and endsAt moves by 5 × 60 000 = 300 000
        // ms.
        assertEquals(8, extension.goldBalance)
        assertEquals(5, extension.addedMinutes)
        assertEquals(before + 5 * 60_000L, extension.endsAt)
    }

    @Test
    fun endingACallMarksItEnded() {
        val callee = signUp()
        val caller = signUp()
        val callId = startCall(caller, callee)
        koin<CallViewModel>().endCall(callId)
        awaitMain { status(callId).takeIf { it == "ended" } }
    }
}

/*
 * Drives the whole app from launch through Compose test nodes while the tests write rooms, config
 * and messages straight into Firestore and read them back. seedRooms signs in a speaker, writes
 * rooms with that speaker in currentUsers, then signs in the viewing user, so it must run before
 * launch. enter waits for the room in the list, taps it and waits for the room screen. Each test
 * pairs UI steps with awaitMain polls on the room document, so a tap is confirmed by what it
 * changed in Firestore.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.belrator.blurroom.AppLaunch
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.utils.AppFeatures
import com.belrator.blurroom.utils.getString
import com.google.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import standin.backend.sentSmsCode

/** The live room's jobs from the app's start: the rooms tab, a room's notices, the mini-bar, switching rooms, phone verification. */
@Config(qualifiers = "w411dp-h891dp")
class RoomJobsTest : AppLaunch() {
    /**
     * Runs after every test: the phone tests switch phoneRequired on through config/app, and
     * awaitMain then waits for AppFeatures.phoneRequired to follow that setting.
     */
    @After
    fun resetFeatures() = AppFeatures.update(false)

    /** Rooms (id to name), each with kerem on stage; returns my uid, signed in as ayse. */
    private fun seedRooms(vararg names: Pair<String, String>): String {
        val ali = signIn("kerem")
        runBlocking {
            // Every seeded room has capacity 5 and only the first signed-in user in currentUsers,
            // so the second user always arrives as a listener.
            for ((id, name) in names) Firebase.firestore.document("rooms/$id").set(
                mapOf<String, Any?>("id" to id, "name" to name, "ownerId" to ali, "capacity" to 5, "currentUsers" to listOf(ali), "createdAt" to Timestamp.now()),
            )
        }
        return signIn("ayse")
    }

    /**
     * Casts the room without a null check, so it is only called for rooms the test has seeded.
     */
    private fun room(id: String) = runBlocking { Firebase.firestore.document("rooms/$id").get().encodedData() as Map<*, *> }

    /**
     * Takes the last node with the text, because the same text can show in more than one node at a
     * time (for example a list row and an open dialog).
     */
    private fun tap(text: String) = compose.onAllNodes(hasText(text)).onLast().performClick()

    private fun enter(name: String) {
        awaitText(name)
        tap(name)
        // This button only shows inside a room, so waiting for it confirms the room screen is
        // open.
        awaitText(L("Sese çık"))
    }

    @Test
    fun roomsPresentAtStartAreListedWithTheirSpeakersAndFollowed() {
        seedRooms("r1" to "Gece Sohbeti")
        launch()
        awaitText("Gece Sohbeti")
        awaitText("kerem")
        // A room written after launch must also appear, so the list is followed live and not read
        // only once.
        seedRoom("r2", "Sabah Keyfi", "x")
        awaitText("Sabah Keyfi")
    }

    @Test
    fun onStageNoticeShowsAndTheMiniBarLeavesTheRoom() {
        val me = seedRooms("r1" to "Gece Sohbeti")
        val app = launch()
        enter("Gece Sohbeti")
        // A room notice (the star given) shows as a snackbar.
        compose.onAllNodes(hasText("kerem", substring = true)).onLast().performClick()
        tap(L("Yıldız ver"))
        awaitText("Yıldız verildi")
        tap(L("Sese çık"))
        awaitText(L("Dinleyici ol"))
        // Back leaves the room screen without leaving the room, so the room stays active and the
        // mini-bar can show.
        app.get().onBackPressedDispatcher.onBackPressed()
        tap(getString("profile", AppLanguage.code))
        compose.onNodeWithContentDescription(L("Bildirimler")).performClick()
        // The bar off the main screen: the room's name and, on stage, the mic.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Gece Sohbeti") and hasText("Konuşmacısın · dokun, odaya dön")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("Mikrofonu kapat") or hasContentDescription("Mikrofonu aç")).assertExists()
        compose.onNodeWithContentDescription("Odadan çık").performClick()
        // lobbyUsers can be absent from the document, so the safe cast falls back to an empty
        // list; leaving must clear the user from both lists.
        awaitMain { me !in room("r1")["currentUsers"] as List<*> && me !in (room("r1")["lobbyUsers"] as? List<*>).orEmpty() }
        // The bar disappears once the room has been left.
        compose.waitUntil(10_000) { texts().none { "Gece Sohbeti" in it } }
    }

    @Test
    fun openingAnotherRoomAsksAndSwitches() {
        val me = seedRooms("a" to "Birinci Oda", "b" to "İkinci Oda")
        val app = launch()
        enter("Birinci Oda")
        // Waits until the user is really in room a's lobby, so that the next tap finds an active
        // room and asks before switching.
        awaitMain { me in (room("a")["lobbyUsers"] as? List<*>).orEmpty() }
        app.get().onBackPressedDispatcher.onBackPressed()
        tap("İkinci Oda")
        awaitText(L("Şu an {0} odasındasın. Geçersen bu odadan çıkarsın.", "Birinci Oda"))
        tap(L("Odadan çık ve geç"))
        // A confirmed switch must move the user to b's lobby and also take them out of a's.
        awaitMain { me in (room("b")["lobbyUsers"] as? List<*>).orEmpty() && me !in (room("a")["lobbyUsers"] as? List<*>).orEmpty() }
    }

    @Test
    fun phoneVerificationByServerSmsLeadsOnStage() = phoneVerificationLeadsOnStage(smsOtp = true) { sentSmsCode(it) }

    @Test
    fun phoneVerificationByFirebaseLeadsOnStage() =
        phoneVerificationLeadsOnStage(smsOtp = false) { FirebaseAuth.getInstance().lastSmsCode("+905321234567") }

    /** With phoneRequired, "Sese çık" opens the sheet; the code ([smsCode] of my uid) verifies and leads on stage. */
    private fun phoneVerificationLeadsOnStage(smsOtp: Boolean, smsCode: (String) -> String?) {
        // Written before seedRooms and launch, so the app reads phoneRequired from config/app at
        // start; smsOtp chooses which sender produces the code.
        runBlocking { Firebase.firestore.document("config/app").set(mapOf("phoneRequired" to true, "smsOtp" to smsOtp)) }
        val me = seedRooms("r1" to "Gece Sohbeti")
        launch()
        // Waits for the flag to arrive before entering, so that the stage button is already gated
        // when it is tapped.
        awaitMain { AppFeatures.phoneRequired.value }
        enter("Gece Sohbeti")
        tap(L("Sese çık"))
        awaitText(L("Telefonunu doğrula"))
        // The number is typed in local form; the Firebase variant reads the code under
        // +905321234567, so the test expects the app to send it in that form.
        compose.onNode(hasSetTextAction() and hasText(L("Telefon numarası"))).performTextInput("0532 123 45 67")
        tap(L("Kod gönder"))
        // Polls until a code exists for this user; it is read a second time on the next line, once
        // it is known to be non-null.
        awaitMain { smsCode(me) != null }
        compose.onNode(hasSetTextAction() and hasText(L("SMS kodu"))).performTextInput(smsCode(me)!!)
        tap(L("Doğrula"))
        awaitText(L("Telefon doğrulandı"))
        tap(L("Devam et"))
        awaitText(L("Dinleyici ol"))
        awaitMain { me in room("r1")["currentUsers"] as List<*> }
    }

    @Test
    fun onlyMessagesToMeRaiseABanner() {
        val ali = signIn("kerem")
        val me = signIn("ayse")
        launch()
        val messages = koin<MessageRepository>()
        var sawOwn = false
        runBlocking {
            messages.sendMessage(Message(senderId = me, receiverId = ali, content = "merhaba kerem", timestamp = Timestamp.now()))
            messages.sendMessage(Message(senderId = ali, receiverId = me, content = "selam ayse", timestamp = Timestamp.now()))
        }
        // On every poll, sawOwn is latched to true if the user's own outgoing message was ever on
        // screen; polling stops when the incoming message shows.
        compose.waitUntil(10_000) { texts().also { t -> if (t.any { "merhaba kerem" in it }) sawOwn = true }.any { "selam ayse" in it } }
        assertFalse(sawOwn)
    }
}

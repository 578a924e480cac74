/*
 * Covers the conversation list and chat through MessagesViewModel and ChatViewModel with two or
 * more signed-up users. The tests cover previews, hiding and reviving a conversation, pin limits,
 * timer extension, read marks, replies, reactions, GIFs, paid and view-once photos, gold transfer,
 * deletion, reporting and send refusals. signUp leaves the newest user signed in, so the last
 * sign-up is usually the sender and an earlier user the peer; signInAs switches sides to read the
 * other end. chat() hands back a ChatViewModel only once its friend is loaded and loading has
 * ended. send() waits for the text to show in the list and returns that message, so later steps
 * can use its id.
 */
package com.belrator.blurroom.presentation.screens.messages

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.MessageType
import com.belrator.blurroom.data.service.PickedPhoto
import com.belrator.blurroom.shared.moderation.ReportReason
import com.belrator.blurroom.shared.social.PinKind
import com.belrator.blurroom.shared.social.PinResult
import com.belrator.blurroom.shared.social.Pins
import com.belrator.blurroom.shared.social.PinsRepository
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Messages and chat (jobs 60–76) through MessagesViewModel and ChatViewModel, two users on the stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessagesJobsTest : BackendTest() {

    private fun signInAs(uid: String) = runBlocking {
        val name = Firebase.firestore.collection("users").document(uid).get().get<String>("username")
        Firebase.auth.signInWithEmailAndPassword("$name@example.com", "secret1")
        // Ends with Unit so the helper returns nothing from the sign-in.
        Unit
    }

    /**
     * Reads one field of any document; the result is null when the document's data is not a map or
     * lacks the key.
     */
    private fun field(path: String, key: String): Any? = runBlocking {
        (Firebase.firestore.document(path).get().encodedData() as? Map<*, *>)?.get(key)
    }

    /** A chat with [peer] as the signed-in user, loaded. */
    private fun chat(peer: String): ChatViewModel {
        val chat = koin<ChatViewModel>()
        chat.loadChat(peer)
        // The wait ends only when friendUser is set and isLoading is false together, so messages
        // and flags are in place before a test acts.
        awaitMain { chat.friendUser.value?.takeIf { !chat.isLoading.value } }
        return chat
    }

    private fun ChatViewModel.send(text: String): Message {
        sendMessage(text)
        // Matches by content and takes the last match, so a repeated text yields the newest copy.
        return awaitMain { messages.value.lastOrNull { it.content == text } }
    }

    @Test
    fun conversationListShowsTheLastSentMessage() {
        val b = signUp()
        signUp()
        chat(b).send("merhaba")
        val list = koin<MessagesViewModel>()
        val preview = awaitMain { list.friendMessages.value.firstOrNull { it.userId == b } }
        assertEquals("merhaba", preview.lastMessage)
        // A fresh conversation shows a positive time remaining on its timer.
        assertTrue(preview.timeRemaining > 0)
    }

    @Test
    fun hiddenConversationComesBackWithANewMessage() {
        val b = signUp()
        signUp()
        val chat = chat(b)
        chat.send("bir")
        val list = koin<MessagesViewModel>()
        awaitMain { list.friendMessages.value.firstOrNull { it.userId == b } }
        list.deleteConversation(b)
        awaitMain { list.friendMessages.value.takeIf { it.isEmpty() } }
        chat.send("iki")
        assertEquals("iki", awaitMain { list.friendMessages.value.firstOrNull { it.userId == b } }.lastMessage)
    }

    @Test
    fun freeUserPinsOneChat() = runBlocking {
        val b = signUp()
        val c = signUp()
        val me = signUp()
        val pins = koin<PinsRepository>()
        // A free user may pin one chat: pinning b with no pins succeeds, while pinning c with b
        // already pinned returns LimitReached.
        assertEquals(PinResult.Pinned, pins.toggle(me, PinKind.CHAT, b, Pins(), premium = false))
        assertTrue(pins.toggle(me, PinKind.CHAT, c, Pins(chats = listOf(b)), premium = false) is PinResult.LimitReached)
    }

    @Test
    fun extendingAChatTimerCostsOneGold() {
        val b = signUp()
        // The user starts with 5 gold and extending costs 1, leaving 4.
        signUp("goldBalance" to 5)
        chat(b).send("selam")
        val list = koin<MessagesViewModel>()
        awaitMain { list.friendMessages.value.firstOrNull { it.userId == b } }
        var result: Pair<Boolean, String?>? = null
        list.extendMessageTimer(b) { ok, msg -> result = ok to msg }
        assertTrue(awaitMain { result }.first)
        assertEquals(4, awaitMain { list.userGoldBalance.value.takeIf { it == 4 } })
        // 12 × 3 600 000 ms is 12 hours; the wait passes only once the extension has pushed the
        // remaining time beyond that, and at most to 18 hours.
        val remaining = awaitMain { list.friendMessages.value.firstOrNull { it.userId == b && it.timeRemaining > 12 * 3_600_000L } }
        assertTrue(remaining.timeRemaining <= 18 * 3_600_000L)
    }

    @Test
    fun openingAThreadLoadsItsMessagesAndMarksThemRead() {
        val a = signUp()
        val b = signUp()
        // Signed in as b, this sends to a; a then opens the thread with b, which must set isRead
        // on b's message in Firestore.
        chat(a).send("naber")
        signInAs(a)
        val thread = chat(b)
        val message = awaitMain { thread.messages.value.firstOrNull { it.content == "naber" } }
        assertEquals(b, message.senderId)
        awaitMain { (field("messages/${message.id}", "isRead") as? Boolean)?.takeIf { it } }
    }

    @Test
    fun replyCarriesTheQuotedMessage() {
        val b = signUp()
        val a = signUp()
        val chat = chat(b)
        val first = chat.send("ilk")
        chat.startReply(first)
        // The reply must carry the quoted message's id, its text ilk and its sender, me (a), and
        // sending clears replyingTo.
        val reply = chat.send("cevap")
        assertEquals(first.id, reply.replyToId)
        assertEquals("ilk", reply.replyText)
        assertEquals(a, reply.replySenderId)
        assertNull(chat.replyingTo.value)
    }

    @Test
    fun reactionIsStoredUnderTheUser() {
        val b = signUp()
        val a = signUp()
        val chat = chat(b)
        val message = chat.send("güzel")
        chat.react(message, "🔥")
        // reactions is keyed by the reacting user's uid; the test waits for the stored field
        // first, then for the model's copy.
        awaitMain { (field("messages/${message.id}", "reactions") as? Map<*, *>)?.get(a) }
        assertEquals("🔥", awaitMain { chat.messages.value.first { it.id == message.id }.reactions[a] })
    }

    @Test
    fun gifIsSearchedAndSent() {
        val b = signUp()
        signUp()
        val chat = chat(b)
        // debounce = false runs the search at once instead of after the typing delay.
        chat.searchGifs("kedi", debounce = false)
        val gif = awaitMain { chat.gifs.value.items.firstOrNull() }
        chat.sendGif(gif)
        val sent = awaitMain { chat.messages.value.firstOrNull { it.gifUrl.isNotBlank() } }
        assertEquals(gif.url, sent.gifUrl)
        // gifRatio is height divided by width; a 200×100 GIF, for example, gives 0.5.
        assertEquals(gif.height.toDouble() / gif.width, sent.gifRatio, 1e-9)
    }

    @Test
    fun receivedPhotoCostsOneGoldOnce() {
        // a has 3 gold, and b, signed in last, sends a a photo. a opens it twice: the first
        // opening charges 1, the second 0, so a's balance ends at 2.
        val a = signUp("goldBalance" to 3)
        val b = signUp()
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "dm.png")
        val image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        picked.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        chat(a).sendPhoto(PickedPhoto(Uri.fromFile(picked)), viewOnce = false)
        signInAs(a)
        val chat = chat(b)
        val photo = awaitMain { chat.messages.value.firstOrNull { it.type == MessageType.PHOTO } }
        chat.openPhoto(photo)
        assertEquals(1, awaitMain { chat.openedPhoto.value }.charged)
        chat.closePhoto()
        chat.openPhoto(photo)
        assertEquals(0, awaitMain { chat.openedPhoto.value }.charged)
        assertEquals(2, (field("users/$a", "goldBalance") as Number).toInt())
    }

    @Test
    fun viewOncePhotoOpensOnlyOnce() {
        val a = signUp("goldBalance" to 3)
        val b = signUp()
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "once.png")
        val image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        picked.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A view-once photo: the first opening marks the message mediaDeleted, and a second
        // opening only sets the notice.
        chat(a).sendPhoto(PickedPhoto(Uri.fromFile(picked)), viewOnce = true)
        signInAs(a)
        val chat = chat(b)
        val photo = awaitMain { chat.messages.value.firstOrNull { it.viewOnce } }
        chat.openPhoto(photo)
        assertTrue(awaitMain { chat.openedPhoto.value }.viewOnce)
        awaitMain { chat.messages.value.firstOrNull { it.id == photo.id && it.mediaDeleted } }
        chat.closePhoto()
        // The notice is cleared so the wait below sees the new one.
        chat.clearNotice()
        chat.openPhoto(photo)
        assertEquals("Bu fotoğraf artık açılamaz", awaitMain { chat.notice.value })
    }

    @Test
    fun goldIsSentInTheChat() {
        val b = signUp()
        signUp("goldBalance" to 10)
        val chat = chat(b)
        var result: Pair<Boolean, String>? = null
        chat.sendGold(3) { ok, msg -> result = ok to msg }
        assertTrue(awaitMain { result }.first)
        awaitMain { chat.messages.value.firstOrNull { it.type == MessageType.GOLD_TRANSFER } }
        assertEquals(3, (field("users/$b", "goldBalance") as Number).toInt())
    }

    @Test
    fun messageIsDeletedForMeAndForEveryone() {
        val b = signUp()
        val a = signUp()
        val chat = chat(b)
        val mine = chat.send("sil beni")
        val all = chat.send("herkesten sil")
        var hidden: Boolean? = null
        chat.deleteMessage(mine.id) { hidden = it }
        assertTrue(awaitMain { hidden })
        // Deleting for me only adds my uid to the message's hiddenFor list and drops the message
        // from my view.
        assertEquals(listOf(a), field("messages/${mine.id}", "hiddenFor"))
        awaitMain { chat.messages.value.takeIf { list -> list.none { it.id == mine.id } } }
        // error starts as a non-null marker, so the wait below lasts until the callback sets it to
        // null, which marks success.
        var error: String? = "pending"
        chat.deleteForEveryone(all.id) { error = it }
        awaitMain { if (error == null) Unit else null }
        assertTrue(awaitMain { chat.messages.value.first { it.id == all.id }.takeIf { it.deletedForEveryone } }.deletedForEveryone)
    }

    @Test
    fun chatIsReported() {
        val b = signUp()
        signUp()
        val chat = chat(b)
        var result: Pair<Boolean, String>? = null
        chat.reportChat(ReportReason.HARASSMENT, "hakaret etti") { ok, msg -> result = ok to msg }
        awaitMain { result }.let { (ok, msg) -> assertTrue(msg, ok) }
        val report = runBlocking { Firebase.firestore.collection("reports").get().documents.single().encodedData() as Map<*, *> }
        assertEquals("chat", report["kind"])
        assertEquals(b, report["reportedUserId"])
    }

    @Test
    fun sendingIsRefusedAfterTheDeadlineWhenBlockedAndVoiceIsPremiumOnly() {
        val a = signUp()
        val b = signUp()
        val d = signUp()
        // c signs up last with a in blockedUsers; signInAs(a) then makes a the sender in every
        // chat below.
        val c = signUp("blockedUsers" to listOf(a))
        signInAs(a)
        // Deadline passed.
        runBlocking {
            // The conversation id is the two uids sorted and joined by an underscore; a deadline
            // of Timestamp(1, 0), one second after the epoch, is long past.
            Firebase.firestore.collection("conversations").document(listOf(a, b).sorted().joinToString("_"))
                .set(mapOf("deadline" to Timestamp(1, 0)))
        }
        val expired = chat(b)
        awaitMain { expired.canSendMessage.value.takeIf { !it } }
        expired.sendMessage("geç")
        // Blocked by the peer.
        val blocked = chat(c)
        assertEquals("Bu sohbet engellendi", awaitMain { blocked.chatBlock.value })
        blocked.sendMessage("engelli")
        // Voice messages: a free user gets the premium notice and no recording.
        val free = chat(d)
        free.startRecording()
        assertEquals("Sesli mesaj Premium'a özel", awaitMain { free.notice.value })
        assertNull(free.recordingSince.value)
        // Sleeping 300 ms and draining the main thread lets any late write from the refused sends
        // land before the count.
        Thread.sleep(300)
        awaitMain { Unit }
        // No message document may exist, because all three sends, the expired, the blocked and the
        // voice one, were refused.
        assertEquals(0, runBlocking { Firebase.firestore.collection("messages").get().documents.size })
        assertFalse(expired.canSendMessage.value)
    }
}

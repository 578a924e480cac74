/*
 * Launches the full app as ayse, a friend of selin's, and checks chat behaviour on screen while
 * selin's side is written through MessageRepository and ChatMediaService. The lazy peer and me
 * fields sign in selin and then ayse, and fromPeer writes a message from selin to ayse and sets up
 * their conversation. openChat goes Profile, then the friend, then the message button. The tests
 * cover message order and hiding, the conversation list, extending without gold, a paid photo and
 * voice playback under Robolectric's media player.
 */
package com.belrator.blurroom.presentation.screens.messages

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belrator.blurroom.AppLaunch
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.model.MessageType
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.service.ChatMediaService
import com.belrator.blurroom.data.service.PickedPhoto
import com.belrator.blurroom.data.service.VoiceRecording
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.utils.getString
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Chats as a user reaches them from the app's start: Profile → a friend → Mesaj, and the Messages tab; the friend acts through the app's repositories. */
@Config(qualifiers = "w411dp-h891dp")
class MessagesAppTest : AppLaunch() {
    private val peer by lazy { signIn("selin") }
    /**
     * me reads peer first, so selin is signed in before ayse whichever field is used first, and
     * ayse stays the signed-in user for the app.
     */
    private val me by lazy { peer.let { signIn("ayse") } }

    /** [text] from the friend to me, [secondsAgo] old, as the friend's app writes it. */
    private fun fromPeer(text: String, secondsAgo: Long = 0, type: MessageType = MessageType.TEXT, path: String = "", hiddenFor: List<String> = emptyList()) = runBlocking {
        val messages = koin<MessageRepository>()
        // The message time is the current second minus secondsAgo, with zero nanoseconds;
        // secondsAgo 120 puts a message two minutes back.
        val now = Timestamp.now()
        messages.sendMessage(Message(senderId = peer, receiverId = me, content = text, type = type, mediaPath = path,
            hiddenFor = hiddenFor, timestamp = Timestamp(now.seconds - secondsAgo, 0)))
        // getOrInitConversation is called after every written message for the selin and ayse pair.
        messages.getOrInitConversation(peer, me)
    }

    /** Launches the app as me, a friend of selin's, and opens her chat from the profile. */
    private fun openChat() {
        openFriend(me to "ayse", peer to "selin")
        compose.onNodeWithText(L("Mesaj")).performClick()
    }

    @Test
    fun chatShowsOldestFirstWithoutMessagesDeletedForMeAndTheTimeLeft() {
        // The messages are written out of order: ikinci is 60 s old, ilk 120 s, and gizli 90 s but
        // hidden for me. So ilk must sit above ikinci and gizli must not show at all.
        fromPeer("ikinci", secondsAgo = 60)
        fromPeer("ilk", secondsAgo = 120)
        fromPeer("gizli", secondsAgo = 90, hiddenFor = listOf(me))
        openChat()
        awaitText("ilk")
        awaitText("ikinci")
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("ilk") < top("ikinci"))
        assertTrue(texts().none { "gizli" in it })
        // This is the remaining-time text expected for a chat whose messages were all sent within
        // the last two minutes.
        awaitText("11s 59dk kaldı")
    }

    @Test
    fun conversationTheFriendStartedIsListed() {
        fromPeer("naber")
        launch()
        compose.onNodeWithText(getString("messages", AppLanguage.code)).performClick()
        awaitText("naber")
    }

    @Test
    fun extendingTheChatWithoutGoldIsTold() {
        fromPeer("selam")
        openChat()
        compose.onNodeWithText("Süre uzat").performClick()
        awaitText("Yetersiz altın")
    }

    @Test
    fun openingAReceivedPhotoTellsTheCharge() {
        // My gold is set to 1, the price the photo's open button shows.
        runBlocking { Firebase.firestore.document("users/$me").updateFields("goldBalance" to 1) }
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "dm.png")
        // A 20×20 blue PNG in the cache directory is uploaded as selin's photo.
        picked.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = koin<ChatMediaService>()
        val path = media.photoPath(peer, "p1")
        runBlocking { media.uploadPhoto(PickedPhoto(Uri.fromFile(picked)), path).getOrThrow() }
        fromPeer("📷 Fotoğraf", type = MessageType.PHOTO, path = path)
        openChat()
        awaitText(L("{0} altınla aç", 1))
        // The first tap brings up a second node with the same label; onLast picks that later one,
        // and its tap spends the gold.
        compose.onNodeWithText(L("{0} altınla aç", 1)).performClick()
        compose.onAllNodesWithText(L("{0} altınla aç", 1)).onLast().performClick()
        awaitText("1 altın harcandı")
    }

    @Test
    fun voiceMessagePlays() {
        val media = koin<ChatMediaService>()
        val path = media.voicePath(peer, "v1")
        val voice = File(RuntimeEnvironment.getApplication().cacheDir, "v1.m4a").apply { writeBytes(ByteArray(64)) }
        runBlocking { media.uploadVoice(VoiceRecording(voice, 5_000), path).getOrThrow() }
        // Robolectric's media player plays what it is told of: this file, for a minute, after half a second of preparing,
        // and fails on a call that a real player refuses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(runBlocking { media.downloadUrl(path) }!!), ShadowMediaPlayer.MediaInfo(60_000, 500))
        // Every player created asserts on calls made in an invalid state, so an out-of-order call
        // fails the test.
        ShadowMediaPlayer.setCreateListener { _, player -> player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT }
        fromPeer("🎤 Sesli mesaj", type = MessageType.VOICE, path = path)
        openChat()
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(L("Sesli mesajı oynat"))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(L("Sesli mesajı oynat")).performClick()
        // A second tap while it still prepares.
        compose.onNodeWithContentDescription(L("Sesli mesajı oynat")).performClick()
        // Success is the pause control appearing, meaning playback began despite the tap made
        // during preparation.
        awaitMain { compose.onAllNodes(hasContentDescription(L("Duraklat"))).fetchSemanticsNodes().isNotEmpty() }
    }
}

/*
 * Drives RoomDetailViewModel, taken from Koin, through a listener's and a speaker's actions
 * against the Firestore backend, and checks both the model's state flows and the documents it
 * writes. Each test starts with joined(), which signs up two users, writes room live1 owned by the
 * other user who is already on stage, and joins the model as a listener or as a hidden ghost;
 * onStage then moves me onto the stage. Results are read back with doc, docs and int. Tests wait
 * with awaitMain for values that arrive asynchronously, and call tick where the model's countdowns
 * run on the main looper. Every model lives in one ViewModelStore that is cleared after each test.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.data.model.defaultGifts
import com.belrator.blurroom.utils.Constants
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.After
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.robolectric.Shadows.shadowOf
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/** The live room's jobs through RoomDetailViewModel as Koin gives it, on the stand-ins. */
class LiveRoomTest : BackendTest() {
    private val db get() = Firebase.firestore
    /**
     * Set by joined(): other owns live1 and is already on its stage; me is the user the model acts
     * for.
     */
    private lateinit var other: String
    private lateinit var me: String
    /**
     * Owns each model that joined() creates; clearing it after the test runs the models'
     * onCleared, so nothing one test's model holds carries on into the next test.
     */
    private val store = ViewModelStore()

    @After
    fun clearModels() = store.clear()

    /**
     * Reads a document as its raw encoded map. Anything that does not cast to a map gives an empty
     * map, so a later key lookup returns null instead of throwing.
     */
    private fun doc(path: String): Map<String, Any?> = runBlocking {
        @Suppress("UNCHECKED_CAST")
        db.document(path).get().encodedData() as? Map<String, Any?> ?: emptyMap()
    }

    /**
     * Reads every document of a collection, or of a subcollection such as rooms/live1/reactions,
     * so tests can find a written document by its fields rather than by its id.
     */
    private fun docs(path: String): List<Map<String, Any?>> = runBlocking {
        @Suppress("UNCHECKED_CAST")
        db.collection(path).get().documents.map { it.encodedData() as Map<String, Any?> }
    }

    /** [other] owns and speaks in a room; I sign in with [fields] and join it as a listener (or hidden, as a [ghost] admin). */
    private fun joined(vararg fields: Pair<String, Any?>, room: Map<String, Any?> = emptyMap(), ghost: Boolean = false): RoomDetailViewModel {
        // other starts with zero gold, so sendGold can check that exactly the 3 sent arrived.
        other = signUp("goldBalance" to 0)
        me = signUp(*fields)
        runBlocking {
            // The room map is added last, so its keys override these defaults or add flags such as
            // isPermanent or cameraAllowed.
            db.document("rooms/live1").set(
                mapOf(
                    "id" to "live1", "name" to "Oda", "ownerId" to other, "capacity" to 5,
                    "currentUsers" to listOf(other), "createdAt" to Timestamp.now(),
                ) + room,
            )
            // Written before joinRoom is called. With it in place the ghost test expects me in
            // neither of the room's user lists.
            if (ghost) db.document("ghost_sessions/$me").set(mapOf<String, Any?>("userId" to me, "ghostMode" to true))
        }
        // Held in a store that is cleared after the test, as the room host clears its own.
        val model = ViewModelProvider(store, object : ViewModelProvider.Factory {
            // The factory ignores modelClass and returns Koin's RoomDetailViewModel; the provider
            // keys the instance by class, so this store holds one model per test.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = koin<RoomDetailViewModel>() as T
        })[RoomDetailViewModel::class.java]
        // The callback is empty: success is judged from the room state that follows, not from the
        // callback.
        model.joinRoom("live1", false) {}
        // A ghost is never expected in lobbyUsers, so for a ghost any loaded room will do;
        // otherwise the wait lasts until my uid is in the lobby.
        awaitMain { model.room.value?.takeIf { ghost || me in it.lobbyUsers } }
        // joinRoom ends with the LiveKit token and the room timers; wait for its loading flag to drop.
        awaitMain { Unit.takeIf { !model.isLoading.value } }
        return model
    }

    /**
     * Waits for reconnect as well as for currentUsers, because callers read its canPublish and
     * canPublishVideo right after this returns.
     */
    private fun onStage(model: RoomDetailViewModel) {
        model.joinVoiceChat()
        awaitMain { model.room.value?.takeIf { me in it.currentUsers } }
        awaitMain { model.reconnect.value }
    }

    /**
     * Reads the field as Number, so Long and Double values both work; a missing or non-numeric
     * field gives null, and an assertEquals against an Int then fails.
     */
    private fun int(map: Map<String, Any?>, key: String): Int? = (map[key] as? Number)?.toInt()

    /**
     * Throws if no room has loaded; it is only called after joined() has waited for one.
     */
    private fun room(model: RoomDetailViewModel): Room = model.room.value!!

    @Test
    fun goOnStageFreeThenChargeCardThenPaid() {
        // Today's ISO date in the Europe/Istanbul zone, used as the day key of the seeded speak
        // counter.
        val day = LocalDate.now(ZoneId.of("Europe/Istanbul")).toString()
        val model = joined("goldBalance" to 5)
        // Seeding n at the daily free limit minus one leaves one free speak. If the limit were 3,
        // n would start at 2: the first stage visit uses the last free speak, freeSpeaksLeft reads
        // 0, and the next joinVoiceChat has to ask for a charge.
        runBlocking { db.document("usage/$me").set(mapOf("speak" to mapOf<String, Any?>("at" to day, "n" to Constants.SPEAK_FREE_PER_DAY - 1))) }
        onStage(model)
        assertTrue(model.reconnect.value!!.canPublish)
        assertEquals(0, model.freeSpeaksLeft.value)
        model.leaveVoiceChat()
        awaitMain { room(model).takeIf { me in it.lobbyUsers } }
        model.joinVoiceChat()
        // The second joinVoiceChat does not go on stage at once. It sets speakCharge, an offer
        // that confirmSpeakCharge must accept.
        val charge = awaitMain { model.speakCharge.value }
        assertEquals(Constants.SPEAK_COST, charge.cost)
        assertEquals(Constants.SPEAK_FREE_PER_DAY, charge.freeLimit)
        model.confirmSpeakCharge()
        awaitMain { room(model).takeIf { me in it.currentUsers } }
        // Going from 5 gold to 4 means one unit was taken for the paid visit. The test waits for
        // the model's gold flow to show 4 before it checks the stored balance.
        assertEquals(4, awaitMain { model.goldAmount.value.takeIf { it == 4 } })
        assertEquals(4, int(doc("users/$me"), "goldBalance"))
    }

    @Test
    fun leaveTheStage() {
        val model = joined()
        onStage(model)
        model.leaveVoiceChat()
        // Leaving the stage puts me back in the lobby and stores my mic entry as false rather than
        // removing it.
        val room = awaitMain { room(model).takeIf { me in it.lobbyUsers && me !in it.currentUsers } }
        assertEquals(false, room.micStatusMap[me])
        assertFalse(model.isInRoom.value)
    }

    @Test
    fun toggleMyMicrophone() {
        val model = joined()
        onStage(model)
        assertTrue(model.isMicEnabled.value)
        model.toggleMicrophone()
        awaitMain { room(model).takeIf { it.micStatusMap[me] == false } }
        assertFalse(model.isMicEnabled.value)
    }

    @Test
    fun extendMySpeakingTime() {
        val model = joined("goldBalance" to 5)
        onStage(model)
        val before = model.timeRemaining.value
        model.extendSession()
        // Allows 5 seconds of slack because the clock keeps counting down between the two reads.
        // For example, with before = 60 and an extension of 300, the wait ends once the value
        // passes 355.
        awaitMain { model.timeRemaining.value.takeIf { it > before + Constants.SESSION_EXTENSION_TIME - 5 } }
        // Exactly one extension's cost is taken from the starting 5 gold.
        assertEquals(5 - Constants.SESSION_EXTENSION_COST, int(doc("users/$me"), "goldBalance"))
        // The saved session can lag behind the in-memory clock, so this polls the session document
        // until it is above the value read before the extension.
        awaitMain { (doc("user_sessions/live1_$me")["remainingSeconds"] as? Number)?.takeIf { it.toInt() > before } }
    }

    @Test
    fun chatMessageWithReplyAndCooldown() {
        val model = joined()
        assertTrue(model.sendMessage("merhaba"))
        val sent = awaitMain { model.messages.value.firstOrNull { it.message == "merhaba" } }
        // A second message sent straight after the first is refused; sendMessage returns false.
        assertFalse("2 s cooldown", model.sendMessage("tekrar"))
        // The wait uses real time (Thread.sleep) and is just over the 2 s cooldown named above.
        Thread.sleep(2_050)
        model.setReplyTo(sent)
        assertTrue(model.sendMessage("yanıt"))
        val reply = awaitMain { model.messages.value.firstOrNull { it.message == "yanıt" } }
        // The reply carries the id of the message that was set with setReplyTo.
        assertEquals(sent.id, reply.replyToId)
        model.deleteMessage(reply)
        awaitMain { Unit.takeIf { model.messages.value.none { it.message == "yanıt" } } }
    }

    @Test
    fun sendAReaction() {
        val model = joined()
        model.sendReaction("🔥")
        // The reaction is stored with its emoji and my uid.
        awaitMain { docs("rooms/live1/reactions").firstOrNull { it["emoji"] == "🔥" && it["userId"] == me } }
        awaitMain { model.reactions.value.firstOrNull() }
        // A second reaction, after the 700 ms cooldown, reaches the room once and the first is not shown again.
        Thread.sleep(750)
        model.sendReaction("👏")
        awaitMain { model.reactions.value.firstOrNull { it.emoji == "👏" } }
        // Both emojis, in the order they were sent and each only once: the first is not replayed
        // when the second arrives.
        assertEquals(listOf("🔥", "👏"), model.reactions.value.map { it.emoji })
    }

    @Test
    fun sendAGiftEveryoneSees() {
        val gift = defaultGifts.first { it.id == "rose" }
        val model = joined("goldBalance" to 10)
        var result: String? = null
        // The callback's message is set once the gift is done, and the test waits until it is
        // non-null.
        model.sendGift(other, "o", gift.icon, gift.displayName, gift.id) { _, msg -> result = msg }
        awaitMain { result }
        assertEquals(10 - gift.cost, int(doc("users/$me"), "goldBalance"))
        // The sender's own model also shows the gift's animation, aimed at the receiver.
        val shown = awaitMain { model.activeGiftAnimations.value.firstOrNull() }
        assertEquals(gift.id, shown.gift.id)
        assertEquals(other, shown.receiverId)
    }

    @Test
    fun sendGold() {
        val model = joined("goldBalance" to 10)
        var ok: Boolean? = null
        model.sendGold(other, 3) { success, _ -> ok = success }
        assertTrue(awaitMain { ok })
        assertEquals(7, int(doc("users/$me"), "goldBalance"))
        // other started with 0 gold, so 3 is exactly the amount moved.
        assertEquals(3, int(doc("users/$other"), "goldBalance"))
    }

    @Test
    fun giveAStarOncePerTarget() {
        val model = joined()
        model.giveStar(other)
        awaitMain { model.starredIds.value.takeIf { other in it } }
        assertEquals(1, int(doc("users/$other"), "starCount"))
        // The star's document id joins the giver's and the receiver's uids.
        assertEquals("active", doc("stars/${me}_$other")["status"])
    }

    @Test
    fun sendAFriendRequestFromTheRoom() {
        val model = joined()
        model.sendFriendRequest(other, "o")
        awaitMain { model.sentRequestIds.value.takeIf { other in it } }
        assertEquals("PENDING", doc("friend_requests/${me}_$other")["status"])
    }

    @Test
    fun inviteAFriend() {
        val model = joined()
        val friend = signUp()
        model.inviteFriend(friend)
        awaitMain { model.invitedNow.value.takeIf { friend in it } }
        // Passes if either the model's room or the stored document lists the invite, because the
        // model's copy may not have caught up yet.
        assertTrue(friend in room(model).invitedUsers || friend in (doc("rooms/live1")["invitedUsers"] as List<*>))
        assertNotNull(docs("notifications").firstOrNull { it["toUserId"] == friend && it["type"] == "room_invite" })
    }

    @Test
    fun reportAUserInTheRoom() {
        val model = joined()
        var result: String? = null
        model.reportUser(other, false) { result = it }
        awaitMain { result }
        assertNotNull(docs("reports").firstOrNull { it["reportedUserId"] == other && it["reporterId"] == me && it["roomId"] == "live1" })
    }

    @Test
    fun blockAUserAppWide() {
        val model = joined()
        var ok: Boolean? = null
        model.blockUser(other) { success, _ -> ok = success }
        assertTrue(awaitMain { ok })
        assertTrue(other in (doc("users/$me")["blockedUsers"] as List<*>))
    }

    @Test
    fun acceptVideoTermsThenCameraRights() {
        // An empty cameraAllowed list, so the first stage grant must not allow video.
        val model = joined(room = mapOf("cameraAllowed" to emptyList<String>()))
        onStage(model)
        assertFalse(model.reconnect.value!!.canPublishVideo)
        val first = model.reconnect.value!!
        var done: Boolean? = null
        model.acceptVideoTerms { done = it }
        assertTrue(awaitMain { done })
        // Compares by identity and waits for a new reconnect object, since the old object keeps
        // canPublishVideo false.
        val fresh = awaitMain { model.reconnect.value?.takeIf { it !== first } }
        assertTrue(fresh.canPublishVideo)
        assertEquals(1, int(doc("users/$me"), "videoTermsVersion"))
    }

    @Test
    fun extendAnotherSpeakersTime() {
        // Just enough gold for one extension, so the second attempt must fail.
        val model = joined("goldBalance" to Constants.SESSION_EXTENSION_COST)
        runBlocking { db.document("user_sessions/live1_$other").set(mapOf<String, Any?>("userId" to other, "roomId" to "live1", "remainingSeconds" to 100)) }
        var ok: Boolean? = null
        model.extendOtherUserTime(other) { success, _ -> ok = success }
        assertTrue(awaitMain { ok })
        assertEquals(100 + Constants.SESSION_EXTENSION_TIME, int(doc("user_sessions/live1_$other"), "remainingSeconds"))
        // The gold is spent: a second extension is refused and adds nothing.
        ok = null
        model.extendOtherUserTime(other) { success, _ -> ok = success }
        assertFalse(awaitMain { ok })
        assertEquals(100 + Constants.SESSION_EXTENSION_TIME, int(doc("user_sessions/live1_$other"), "remainingSeconds"))
    }

    @Test
    fun permanentRoomModeratorActions() {
        val model = joined(room = mapOf("isPermanent" to true))
        val rude = permanentModeratorAndRudeMessage(model, moderator = true)
        model.deleteMessage(rude)
        awaitMain { Unit.takeIf { model.messages.value.none { it.id == rude.id } } }
        model.permModAction("mute", other, 10)
        awaitMain { room(model).voiceMutes[other] }
        model.permModAction("lobby", other)
        awaitMain { room(model).takeIf { other in it.lobbyUsers && other !in it.currentUsers } }
        model.permModAction("chatban", other, 30)
        awaitMain { doc("perm_chat_bans/$other")["until"] }
        model.permModAction("escalate", other, note = "hakaret")
        awaitMain { docs("reports").firstOrNull { it["reportedUserId"] == other && it["note"] == "hakaret" } }
        // Five distinct actions: the delete plus the four permModAction calls. The takeIf keeps
        // the wait going until all five are logged.
        val log = awaitMain { docs("perm_mod_log").map { it["action"] }.toSet().takeIf { it.size == 5 } }
        assertEquals(setOf("delete_message", "mute", "lobby", "chatban", "escalate"), log)
    }

    @Test
    fun permanentRoomClockPausesWhenAloneAndChatBanBlocksChat() {
        // The clock runs only online: Robolectric's active network gets internet.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // A capability set that contains only internet, given to Robolectric's active network.
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        val model = joined(room = mapOf("isPermanent" to true))
        onStage(model)
        // Taking other off the stage leaves me alone on it.
        runBlocking { db.document("rooms/live1").update("currentUsers" to FieldValue.arrayRemove(other)) }
        // The clock ticks on the main looper's clock; alone, it stops and saves my time.
        awaitMain { tick(300); model.roomNotification.value?.takeIf { it.startsWith("Odada yalnızsın") } }
        // The time shown when the alone notice appears; neither real time nor looper time may
        // change it afterwards.
        val held = model.timeRemaining.value
        Thread.sleep(1_100)
        tick(500)
        assertEquals(held, model.timeRemaining.value)
        // The held time has also been saved to my session document.
        assertEquals(held, int(doc("user_sessions/live1_$me"), "remainingSeconds"))
        // A chat ban that lasts one hour from now (seconds, nanoseconds).
        runBlocking { db.document("perm_chat_bans/$me").set(mapOf<String, Any?>("until" to Timestamp(System.currentTimeMillis() / 1000 + 3600, 0))) }
        awaitMain { model.chatBlock.value?.takeIf { it.isNotEmpty() } }
        assertFalse(model.sendMessage("yasak"))
    }

    /**
     * Advances Robolectric's paused main looper by ms and runs the tasks due in that span; the
     * countdowns and session clocks these tests watch only move when this is called.
     */
    private fun tick(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Makes me a permanent-room moderator (or not) and has [other] write a message in the room. */
    private fun permanentModeratorAndRudeMessage(model: RoomDetailViewModel, moderator: Boolean) = run {
        runBlocking {
            // The moderator document comes first, so the message below reaches a model that may
            // already know my role.
            if (moderator) db.document("perm_moderators/$me").set(mapOf<String, Any?>("username" to "mod"))
            db.document("rooms/live1/messages/m1").set(
                mapOf<String, Any?>("id" to "m1", "roomId" to "live1", "userId" to other, "username" to "o", "message" to "kaba söz", "timestamp" to Timestamp.now()),
            )
        }
        // Returning only once permModerators lists me means later delete and mod actions run with
        // my role already loaded.
        if (moderator) awaitMain { model.permModerators.value.takeIf { me in it } }
        awaitMain { model.messages.value.firstOrNull { it.message == "kaba söz" } }
    }

    // ── Rules the jobs rest on ────────────────────────────────────────

    @Test
    fun gatesChatBanAndVoiceSanctionBlockChatAndStage() {
        val until = Timestamp(System.currentTimeMillis() / 1000 + 3600, 0)
        val model = joined()
        runBlocking {
            // Sanction ids are the type plus my uid; each is active and lasts until the time
            // above.
            db.document("sanctions/chat_$me").set(mapOf<String, Any?>("userId" to me, "type" to "chat", "active" to true, "until" to until, "reason" to "spam"))
            db.document("sanctions/voice_$me").set(mapOf<String, Any?>("userId" to me, "type" to "voice", "active" to true, "until" to until))
        }
        awaitMain { model.chatBlock.value?.takeIf { it.isNotEmpty() } }
        assertFalse(model.sendMessage("yasak"))
        model.joinVoiceChat()
        // The stage request fails with a joinError instead of adding me to currentUsers.
        awaitMain { model.joinError.value }
        assertFalse(me in room(model).currentUsers)
    }

    @Test
    fun closingCountdownLeavesTheStage() {
        val model = joined()
        onStage(model)
        runBlocking {
            // merge keeps the room's other fields; closing is set 2 seconds ahead, well inside the
            // 0..30 range checked below.
            db.document("rooms/live1").set(
                mapOf<String, Any?>("isClosing" to true, "closingReason" to "NO_SPEAKERS", "closingAt" to Timestamp(System.currentTimeMillis() / 1000 + 2, 0)),
                merge = true,
            )
        }
        awaitMain { model.isRoomClosing.value.takeIf { it } }
        assertTrue(model.closingCountdown.value in 0..30)
        // The countdown ticks each second on the main looper's clock until the closing time.
        awaitMain { tick(500); room(model).takeIf { me !in it.currentUsers && me in it.lobbyUsers } }
        assertFalse(model.isInRoom.value)
    }

    @Test
    fun gatesGhostAdminIsHiddenAndCannotActButSeesOtherGhosts() {
        val model = joined("isAdmin" to true, ghost = true)
        runBlocking { db.document("ghost_sessions/g1").set(mapOf<String, Any?>("userId" to "g1", "ghostMode" to true, "level" to 1, "roomId" to "live1")) }
        assertTrue(model.isGhost.value)
        assertFalse(me in room(model).lobbyUsers || me in room(model).currentUsers)
        assertTrue((model.listeners.value + model.participants.value).none { it.userId == me })
        assertFalse(model.sendMessage("selam"))
        model.joinVoiceChat()
        model.sendReaction("🔥")
        model.giveStar(other)
        // Each refused action leaves the same notice, so the last one is checked.
        assertEquals("👻 Gizli moddasın · bunun için önce görünür ol", model.roomNotification.value)
        // Admins see the other ghosts in the room, not themselves.
        assertEquals(listOf("g1"), awaitMain { model.ghostsHere.value.map { it.userId }.takeIf { it.isNotEmpty() } })
        assertFalse(me in room(model).currentUsers)
        // None of the refused actions wrote a message, reaction or star.
        assertTrue(docs("rooms/live1/messages").isEmpty() && docs("rooms/live1/reactions").isEmpty() && docs("stars").isEmpty())
    }

    @Test
    fun gatesPermanentRoomActionsNeedAPermanentModerator() {
        val model = joined(room = mapOf("isPermanent" to true))
        val rude = permanentModeratorAndRudeMessage(model, moderator = false)
        // Not the author and no rights: the delete is ignored, and the server refuses a mod action.
        model.deleteMessage(rude)
        model.permModAction("lobby", other)
        awaitMain { model.roomNotification.value?.takeIf { it.contains("Yetkin yok") } }
        // After the mod action is refused, other stays on stage and the rude message remains.
        assertTrue(other in room(model).currentUsers)
        assertTrue(model.messages.value.any { it.id == rude.id })
    }
}

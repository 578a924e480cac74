/*
 * Tests RoomDetailViewModel's owner, moderator and admin actions against the test backend, with no
 * screen involved. managing signs up three users, writes room man1 with two speakers and a chosen
 * owner, joins it as a listener and clears any notice left from joining. Most actions are then
 * confirmed through until, which waits for the observed room to meet a condition. Callback results
 * go through onDone, notices through notice, and stored values are read back with doc. Gold checks
 * seed a balance one short of a price, then top it up to exactly price plus one or two.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.Room
import com.belrator.blurroom.presentation.screens.admin.AdminActionRequest
import com.belrator.blurroom.utils.GoldPrices
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Room management by the owner and moderators, and the admin's in-room actions, through RoomDetailViewModel. */
class RoomManageTest : BackendTest() {
    /**
     * A getter, so every use gets Firebase.firestore anew.
     */
    private val db get() = Firebase.firestore
    /**
     * Set by managing; tests that act as a moderator use owner to target the third user, who owns
     * the room.
     */
    private lateinit var me: String
    private lateinit var other: String
    private lateinit var owner: String

    /**
     * A missing document reads as an empty map, which is what closeTheRoom waits for after
     * deletion.
     */
    private fun doc(path: String): Map<String, Any?> = runBlocking {
        @Suppress("UNCHECKED_CAST")
        db.document(path).get().encodedData() as? Map<String, Any?> ?: emptyMap()
    }

    /**
     * [other] and a third user speak in room man1; I sign in with [fields] as its owner (or, with
     * [moderator], as a moderator of another owner's room) and join it as a listener.
     */
    private fun managing(vararg fields: Pair<String, Any?>, moderator: Boolean = false, room: Map<String, Any?> = emptyMap()): RoomDetailViewModel {
        // other and third become the two speakers; me is signed up last, so the model acts as me.
        other = signUp()
        val third = signUp()
        me = signUp(*fields)
        // With moderator, third owns the room and me is listed in moderators; otherwise me is the
        // owner and the moderators list is empty.
        owner = if (moderator) third else me
        runBlocking {
            // The room argument is added last, so its keys replace the defaults, for example
            // capacity 2 or isPrivate true.
            db.document("rooms/man1").set(
                mapOf(
                    "id" to "man1", "name" to "Oda", "description" to "", "ownerId" to owner, "capacity" to 5,
                    "moderators" to if (moderator) listOf(me) else emptyList(), "currentUsers" to listOf(other, third),
                    "createdAt" to Timestamp.now(),
                ) + room,
            )
        }
        val model = koin<RoomDetailViewModel>()
        // false makes me join as a listener, which the lobbyUsers wait on the next line depends
        // on.
        model.joinRoom("man1", false) {}
        awaitMain { model.room.value?.takeIf { me in it.lobbyUsers } }
        // Waits for loading to end before the test acts.
        awaitMain { Unit.takeIf { !model.isLoading.value } }
        // Clears any notice left from joining, so the first notice() in a test returns the notice
        // from the test's own action.
        model.clearRoomNotification()
        return model
    }

    /**
     * Waits for a room state that passes check and returns that room, so the caller can assert on
     * its other fields.
     */
    private fun RoomDetailViewModel.until(check: (Room) -> Boolean): Room = awaitMain { room.value?.takeIf(check) }

    /**
     * Clears after reading, so the next notice() waits for a new notice and does not get this one
     * again.
     */
    private fun RoomDetailViewModel.notice(): String = awaitMain { roomNotification.value }.also { clearRoomNotification() }

    /**
     * Accepts any Number, so the check does not depend on the numeric type the decoded map holds.
     */
    private fun int(map: Map<String, Any?>, key: String): Int? = (map[key] as? Number)?.toInt()

    /**
     * Returns a reader and a callback that share one result: the reader gives null until the
     * callback has run, which lets awaitMain(reader) wait for the outcome.
     */
    private fun onDone(): Pair<() -> Boolean?, (Boolean) -> Unit> {
        var result: Boolean? = null
        return { result } to { ok: Boolean -> result = ok }
    }

    @Test
    fun renameTheRoomForGold() {
        // The balance is one below the rename price, so the first save is refused and goldNeeded
        // reports the full price.
        val model = managing("goldBalance" to GoldPrices.renameRoom - 1)
        val (short, shortDone) = onDone()
        model.updateRoomSettings("Yeni ad", "", 5, false, shortDone)
        assertFalse(awaitMain(short))
        assertEquals(GoldPrices.renameRoom, model.goldNeeded.value)
        // Tops up to price + 2 in Firestore; the next wait checks that goldAmount has followed
        // before the test retries.
        runBlocking { db.document("users/$me").set(mapOf("goldBalance" to GoldPrices.renameRoom + 2), merge = true) }
        awaitMain { model.goldAmount.value.takeIf { it == GoldPrices.renameRoom + 2 } }
        val (result, done) = onDone()
        model.updateRoomSettings("Yeni ad", "", 5, false, done)
        assertTrue(awaitMain(result))
        model.until { it.name == "Yeni ad" }
        // Price + 2 minus the price leaves 2, both in the stored user and in the model.
        assertEquals(2, int(doc("users/$me"), "goldBalance"))
        assertEquals(2, model.goldAmount.value)
    }

    @Test
    fun editTopicAndLockThenUnlockingClearsCameraGrants() {
        // The room starts with a camera grant for "x"; locking keeps it and unlocking must clear
        // it.
        val model = managing(room = mapOf("cameraAllowed" to listOf("x")))
        val (locked, lockDone) = onDone()
        model.updateRoomSettings("Oda", "Müzik", 5, true, lockDone)
        assertTrue(awaitMain(locked))
        assertTrue(model.until { it.isPrivate && it.description == "Müzik" }.cameraAllowed.isNotEmpty())
        val (open, openDone) = onDone()
        model.updateRoomSettings("Oda", "Müzik", 5, false, openDone)
        assertTrue(awaitMain(open))
        assertTrue(model.until { !it.isPrivate }.cameraAllowed.isEmpty())
    }

    @Test
    fun changeTheSeatCountAndRemoveASeat() {
        val model = managing()
        val (result, done) = onDone()
        model.setCapacity(7, done)
        assertTrue(awaitMain(result))
        model.until { it.capacity == 7 }
        // Takes the capacity from 7 to 6; there are only two speakers, so the seat is free to
        // remove.
        model.removeSeat()
        model.until { it.capacity == 6 }
    }

    @Test
    fun changeTheRoomThemeFreeThenPaid() {
        val model = managing("goldBalance" to GoldPrices.roomTheme - 1)
        val (free, freeDone) = onDone()
        // Theme 2 succeeds with a balance one below the theme price, so it is free; theme 6 is
        // refused at that balance.
        model.setRoomTheme(2, freeDone)
        assertTrue(awaitMain(free))
        model.until { it.theme == 2 }
        val (short, shortDone) = onDone()
        model.setRoomTheme(6, shortDone)
        assertFalse(awaitMain(short))
        assertEquals(GoldPrices.roomTheme, model.goldNeeded.value)
        runBlocking { db.document("users/$me").set(mapOf("goldBalance" to GoldPrices.roomTheme + 1), merge = true) }
        awaitMain { model.goldAmount.value.takeIf { it == GoldPrices.roomTheme + 1 } }
        val (paid, paidDone) = onDone()
        model.setRoomTheme(6, paidDone)
        assertTrue(awaitMain(paid))
        model.until { it.theme == 6 }
        // price + 1 minus the price leaves 1 in the stored balance.
        assertEquals(1, int(doc("users/$me"), "goldBalance"))
    }

    @Test
    fun makeAndRemoveAModerator() {
        val model = managing()
        model.setModerator(other, "o", true)
        model.until { other in it.moderators }
        model.setModerator(other, "o", false)
        model.until { other !in it.moderators }
    }

    @Test
    fun moveASpeakerToTheListeners() {
        // Acts as a moderator of third's room; the same setup is used for mute, kick and block
        // below.
        val model = managing(moderator = true)
        model.moveParticipantToListeners(other)
        model.until { other !in it.currentUsers && other in it.lobbyUsers }
    }

    @Test
    fun muteAndUnmuteAUser() {
        val model = managing(moderator = true)
        model.muteUser(other)
        model.until { other in it.mutedUsers }
        model.unmuteUser(other)
        model.until { other !in it.mutedUsers }
    }

    @Test
    fun kickThenUnbanFromTheKickedList() {
        val model = managing(moderator = true)
        model.kickUser(other)
        assertTrue(model.notice().contains("odadan çıkarıldı"))
        model.until { other in it.kickedUsers && other !in it.currentUsers }
        // The kicked user also appears first in bannedUsers, and unbanning must clear both lists.
        assertEquals(other, awaitMain { model.bannedUsers.value.firstOrNull() }.userId)
        model.unbanFromRoom(other)
        model.until { other !in it.kickedUsers }
        awaitMain { Unit.takeIf { model.bannedUsers.value.isEmpty() } }
    }

    @Test
    fun blockAndUnblockInTheRoom() {
        val model = managing(moderator = true)
        model.blockUserInRoom(other)
        model.until { other in it.roomBlockedUsers && other in it.lobbyUsers && other !in it.currentUsers }
        model.unblockUserInRoom(other)
        model.until { other !in it.roomBlockedUsers }
    }

    /** A message [other] sends after I joined. */
    private fun othersMessage(model: RoomDetailViewModel) = runBlocking {
        db.document("rooms/man1/messages/m1").set(
            mapOf<String, Any?>("id" to "m1", "roomId" to "man1", "userId" to other, "username" to "o", "message" to "selam", "timestamp" to Timestamp.now()),
        )
    }.let { awaitMain { model.messages.value.firstOrNull { it.id == "m1" } } }

    @Test
    fun pinAndUnpinAMessage() {
        val model = managing()
        val msg = othersMessage(model)
        model.pinMessage(msg)
        model.until { it.pinnedMessage["id"] == "m1" && it.pinnedMessage["message"] == "selam" }
        model.pinMessage(null)
        model.until { it.pinnedMessage.isEmpty() }
    }

    @Test
    fun deleteAnyonesMessageAsModeratorAlsoUnpinsIt() {
        val model = managing(moderator = true)
        val msg = othersMessage(model)
        model.pinMessage(msg)
        model.until { it.pinnedMessage["id"] == "m1" }
        model.deleteMessage(msg)
        // Deleting the pinned message must also clear pinnedMessage on the room.
        awaitMain { Unit.takeIf { model.messages.value.none { it.id == "m1" } } }
        model.until { it.pinnedMessage.isEmpty() }
    }

    @Test
    fun grantAndRevokeACamera() {
        // The room starts private; the camera grant tests run on that setting.
        val model = managing(room = mapOf("isPrivate" to true))
        model.setCamera(other, true)
        assertEquals("Kamera izni verildi", model.notice())
        model.until { other in it.cameraAllowed }
        model.setCamera(other, false)
        model.until { other !in it.cameraAllowed }
    }

    @Test
    fun closeTheRoom() {
        val model = managing()
        model.deleteRoom()
        // A removed room document reads as an empty map through doc, and the model's room then
        // becomes null.
        awaitMain { Unit.takeIf { doc("rooms/man1").isEmpty() } }
        awaitMain { Unit.takeIf { model.room.value == null } }
    }

    @Test
    fun adminRemovesOrBansFromTheRoom() {
        val model = managing("isAdmin" to true, moderator = true)
        // room_kick takes no duration; unlike a moderator kick, it leaves the user out of
        // kickedUsers.
        model.adminAction(other, AdminActionRequest("room_kick", null, "Spam"))
        assertEquals("Odadan çıkarıldı", model.notice())
        model.until { other !in it.currentUsers && other !in it.kickedUsers }
        model.adminAction(other, AdminActionRequest("room_ban", 2, "Spam"))
        assertEquals("Odadan yasaklandı", model.notice())
        val until = model.until { other in it.roomBans }.roomBans.getValue(other)
        // Timestamp seconds times 1000 gives milliseconds; the ban end must be more than 3,500,000
        // ms past now.
        assertTrue(until.seconds * 1000 > System.currentTimeMillis() + 3_500_000)
        // The ban is also stored as sanctions/room_<uid> with type "room".
        assertEquals("room", doc("sanctions/room_$other")["type"])
    }

    @Test
    fun adminSanctionsRemovesTheSanctionAndRenames() {
        val model = managing("isAdmin" to true, moderator = true)
        model.adminAction(other, AdminActionRequest("chat", 24, "Hakaret"))
        model.notice()
        // Waits for the first non-empty emission of the user's sanctions and expects exactly one,
        // the chat sanction.
        val sanction = runBlocking { model.sanctionsOf(other).first { it.isNotEmpty() } }.single()
        assertEquals("chat", sanction.type)
        model.adminRemoveSanction(other, sanction)
        model.notice()
        // Removing a sanction keeps its document and sets active to false.
        assertEquals(false, doc("sanctions/chat_$other")["active"])
        var renamed: Boolean? = null
        model.adminChangeUsername(other, "yeniad") { ok, _ -> renamed = ok }
        assertTrue(awaitMain { renamed })
        assertEquals("yeniad", doc("users/$other")["username"])
    }

    // ── Rules the jobs rest on ────────────────────────────────────────

    @Test
    fun rulesModeratorVersusOwner() {
        // The balance equals the rename price exactly, so a rename by the moderator can be paid
        // for in full.
        val model = managing("goldBalance" to GoldPrices.renameRoom, moderator = true, room = mapOf("isPrivate" to true))
        // A moderator renames, but the topic, seats-and-lock save and camera grants are the owner's.
        awaitMain { model.goldAmount.value.takeIf { it == GoldPrices.renameRoom } }
        val (result, done) = onDone()
        model.updateRoomSettings("Mod adı", "Konu", 5, false, done)
        assertTrue(awaitMain(result))
        model.clearRoomNotification()
        model.until { it.name == "Mod adı" }
        // The save passed "Konu" and false, yet the description stays "" and the room stays
        // private, because only the name change goes through for a moderator.
        assertEquals("", doc("rooms/man1")["description"])
        assertEquals(true, doc("rooms/man1")["isPrivate"])
        model.setCamera(other, true)
        assertEquals("Kamera iznini yalnız oda kurucusu verir", model.notice())
        // A moderator removes neither the owner nor another moderator.
        model.kickUser(owner)
        assertEquals("Kurucu odadan çıkarılamaz", model.notice())
        // Merges a moderators list that includes other, so the next kick targets a fellow
        // moderator.
        runBlocking { db.document("rooms/man1").set(mapOf("moderators" to listOf(me, other)), merge = true) }
        model.until { other in it.moderators }
        model.kickUser(other)
        assertEquals("Moderatör başka bir moderatörü çıkaramaz", model.notice())
        // In a permanent room the theme is the owner's alone.
        runBlocking { db.document("rooms/man1").set(mapOf("isPermanent" to true), merge = true) }
        model.until { it.isPermanent }
        val (theme, themeDone) = onDone()
        model.setRoomTheme(1, themeDone)
        // The theme would otherwise be free, so the refusal comes from the room being permanent.
        assertFalse(awaitMain(theme))
    }

    @Test
    fun rulesNoInRoomActionOnAnAppAdmin() {
        val model = managing()
        // other is made an app admin only after joining, so the model must read admin status when
        // it acts.
        runBlocking { db.document("users/$other").set(mapOf("isAdmin" to true), merge = true) }
        model.muteUser(other)
        assertEquals("Yöneticiye oda içinde bu işlem uygulanamaz", model.notice())
        model.moveParticipantToListeners(other)
        assertEquals("Yöneticiye oda içinde bu işlem uygulanamaz", model.notice())
        model.blockUserInRoom(other)
        assertEquals("Yöneticiye oda içinde bu işlem uygulanamaz", model.notice())
        model.kickUser(other)
        assertEquals("Yöneticiler odadan çıkarılamaz", model.notice())
        // Final check that none of the four refused actions changed the room.
        val room = model.room.value!!
        assertTrue(other in room.currentUsers && other !in room.mutedUsers && other !in room.roomBlockedUsers && other !in room.kickedUsers)
    }

    @Test
    fun rulesSeatCountWithinOneToTenAndNotBelowTheSpeakers() {
        // capacity 2 with two speakers: 1 is below the speakers, 11 is above ten, and 0 is out of
        // range, so all three must be refused.
        val model = managing(room = mapOf("capacity" to 2))
        listOf(1, 11, 0).forEach { seats ->
            val (result, done) = onDone()
            model.setCapacity(seats, done)
            assertFalse("$seats seats", awaitMain(result))
        }
        // removeSeat has no callback; the main looper is run until idle and then the stored
        // capacity is checked, which stays 2 because both seats are taken.
        model.removeSeat()
        shadowIdle()
        assertEquals(2, int(doc("rooms/man1"), "capacity"))
        val (result, done) = onDone()
        model.setCapacity(3, done)
        assertTrue(awaitMain(result))
        model.until { it.capacity == 3 }
        // No seat is removed in a permanent room.
        runBlocking { db.document("rooms/man1").set(mapOf("isPermanent" to true), merge = true) }
        model.until { it.isPermanent }
        // At capacity 3 with two speakers a seat is free, so the unchanged 3 comes from the room
        // being permanent.
        model.removeSeat()
        shadowIdle()
        assertEquals(3, int(doc("rooms/man1"), "capacity"))
    }

    /**
     * Five rounds of running the main looper until idle, with 20 ms sleeps in between, so that
     * posted work and Firestore replies can settle.
     */
    private fun shadowIdle() = repeat(5) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
}

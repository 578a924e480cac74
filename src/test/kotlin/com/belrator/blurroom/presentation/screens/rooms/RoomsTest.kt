/*
 * Tests RoomsViewModel room creation and joining, the room card action, and ActiveRoomController's
 * switching, minimising and leaving against the test backend. Users are signed up with gold
 * balances, and rooms are created through the view model, so the tests cover the gold cost. Later
 * checks read the stored rooms, sessions and LiveKit connection directly. A test often signs out
 * after creating a room and signs up a second user, who then acts on that room.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.material3.SnackbarHostState
import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.repository.RoomRepository
import com.belrator.blurroom.data.service.LiveKitService
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RoomsTest : BackendTest() {
    /**
     * Holds the three arguments of createRoom's callback, so they can be awaited as one value.
     */
    private class Created(val ok: Boolean, val error: String?, val roomId: String?)

    /** A RoomsViewModel of the signed-in user, once its profile and the room list have loaded. */
    private fun roomsViewModel(): RoomsViewModel {
        val vm = koin<RoomsViewModel>()
        /**
         * Waits until both the current user has loaded and the list has finished loading, so the
         * view model has a user to act for.
         */
        awaitMain { vm.currentUser.value?.takeIf { !vm.isLoading.value } }
        return vm
    }

    /**
     * Always asks for 4 seats and passes "sohbet"; the result is the callback's outcome, awaited
     * until it arrives.
     */
    private fun RoomsViewModel.create(name: String, isPrivate: Boolean = false): Created {
        var created: Created? = null
        createRoom(name, 4, isPrivate, "sohbet") { ok, error, roomId -> created = Created(ok, error, roomId) }
        return awaitMain { created }
    }

    /**
     * Returns null when the document is missing.
     */
    private fun room(id: String): Map<*, *>? = runBlocking {
        Firebase.firestore.collection("rooms").document(id).get().encodedData() as? Map<*, *>
    }

    private fun gold(uid: String): Int = runBlocking {
        ((Firebase.firestore.collection("users").document(uid).get().encodedData() as Map<*, *>)["goldBalance"] as Number).toInt()
    }

    private fun signOut() = runBlocking { Firebase.auth.signOut() }

    // Listing and creating from the tab: RoomsScreenTest.
    @Test
    fun creatingARoomWithTooLittleGoldIsRefused() {
        // A balance of 3 is below the 5 named in the error, so creation is refused and the balance
        // stays 3.
        val poor = signUp("goldBalance" to 3)
        val refused = roomsViewModel().create("Az altın")
        assertFalse(refused.ok)
        assertEquals("Yetersiz altın: 5 altın gerekli", refused.error)
        assertEquals(3, gold(poor))
    }

    @Test
    fun lockedRoomTurnsAwayTheUninvitedAndJoiningPutsTheUserInTheLobby() {
        signUp("goldBalance" to 10)
        val roomId = roomsViewModel().create("Kilitli", isPrivate = true).roomId!!

        signOut()
        val guest = signUp()
        val rooms = roomsViewModel()
        val locked = awaitMain { rooms.rooms.value.firstOrNull { it.id == roomId } }
        val activeRoom = ActiveRoomController()
        val snackbar = SnackbarHostState()
        val scope = CoroutineScope(Dispatchers.Main)
        // An uninvited guest on a locked room gets only the snackbar, and no room becomes active.
        roomCardAction(locked, guest, scope, false, 0, activeRoom, snackbar)
        assertNull(activeRoom.active)
        assertEquals("Kilitli oda 🔒 Girmek için davet gerekli", awaitMain { snackbar.currentSnackbarData }.visuals.message)

        // The invite exists only on this copy, so it affects the card action alone, not the stored
        // room.
        val invited = locked.copy(invitedUsers = listOf(guest))
        roomCardAction(invited, guest, scope, false, 0, activeRoom, snackbar)
        assertEquals(roomId, activeRoom.active?.roomId)

        var joined: Boolean? = null
        // Joining as the guest puts them into lobbyUsers only and creates their session in the
        // room.
        rooms.joinRoom(roomId) { ok, _ -> joined = ok }
        assertTrue(awaitMain { joined })
        assertEquals(listOf(guest), room(roomId)!!["lobbyUsers"])
        assertEquals(guest, runBlocking { koin<RoomRepository>().getUserSessionOnce(roomId, guest) }?.userId)
        // A listener's LiveKit token lets it listen only.
        val connection = runBlocking { koin<LiveKitService>().roomConnection(roomId) }
        assertEquals("room_$roomId", connection.roomName)
        assertFalse(connection.canPublish)
    }

    @Test
    fun switchingRoomsAsksFirstAndLeavingRemovesTheUser() {
        signUp("goldBalance" to 20)
        val first = roomsViewModel().create("Birinci").roomId!!
        signOut()
        val user = signUp("goldBalance" to 20)
        val rooms = roomsViewModel()
        val second = rooms.create("İkinci").roomId!!

        // leave and exitAd both record into this list, so the order of the calls can be checked.
        val left = mutableListOf<String>()
        val activeRoom = ActiveRoomController()
        activeRoom.open(first)
        // Set after the first open, so opening first did not trigger a leave.
        activeRoom.leave = { left += activeRoom.active!!.roomId }
        // With first still active, opening second only sets pendingSwitch and does not switch yet.
        activeRoom.open(second)
        assertEquals(first, activeRoom.active?.roomId)
        assertEquals(second, activeRoom.pendingSwitch?.roomId)
        activeRoom.cancelSwitch()
        assertEquals(first, activeRoom.active?.roomId)
        activeRoom.open(second)
        // confirmSwitch calls leave while first is still active, which records first, and then
        // makes second active.
        activeRoom.confirmSwitch()
        assertEquals(listOf(first), left)
        assertEquals(second, activeRoom.active?.roomId)
        // Minimised to the bar and back; leaving from the bar shows the exit ad first.
        activeRoom.minimize()
        assertTrue(activeRoom.minimized)
        activeRoom.expand()
        assertFalse(activeRoom.minimized)
        activeRoom.exitAd = { left += "ad" }
        activeRoom.leaveFromBar()
        // Leaving from the bar shows the exit ad before leaving second, so "ad" is recorded
        // between the two rooms.
        assertEquals(listOf(first, "ad", second), left)
        assertNull(activeRoom.active)

        var joined: Boolean? = null
        rooms.joinRoom(first) { ok, _ -> joined = ok }
        assertTrue(awaitMain { joined })
        rooms.leaveRoom(first)
        // Returns null until the user is gone, so awaitMain keeps polling until then.
        awaitMain { room(first)!!.let { if (user !in (it["lobbyUsers"] as List<*>)) true else null } }
        assertNull(runBlocking { koin<RoomRepository>().getUserSessionOnce(first, user) })

        // The owner leaving starts the room's closing.
        rooms.joinRoom(second) { _, _ -> }
        awaitMain { room(second)!!.let { if (user in (it["lobbyUsers"] as List<*>)) true else null } }
        rooms.leaveRoom(second)
        // The owner leaving sets isClosing on the room instead of removing the document.
        assertEquals(true, awaitMain { room(second)!!["isClosing"].takeIf { it == true } })
    }
}

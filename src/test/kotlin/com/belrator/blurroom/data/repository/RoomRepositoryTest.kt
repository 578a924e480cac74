/*
 * Checks RoomRepository.joinRoom against a room document written straight to Firestore. Joining
 * twice as the same user leaves one lobby entry and a count of 1, and a uid listed in kickedUsers
 * is refused. A join also creates a user_sessions document keyed roomId_userId.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.Room
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RoomRepositoryTest : BackendTest() {
    @Test
    fun joinPutsUserInTheLobbyOnceAndRefusesKicked() = runBlocking {
        val rooms = koin<RoomRepository>()
        Firebase.firestore.collection("rooms").document("r1")
            .set(Room(id = "r1", name = "Sohbet", ownerId = "owner", kickedUsers = listOf("kicked")))
        // The first join succeeds.
        assertTrue(rooms.joinRoom("r1", "u1", "Ali"))
        // Joining again also returns true; the assertions below show it adds no second lobby entry
        // and no extra count.
        assertTrue(rooms.joinRoom("r1", "u1", "Ali"))
        assertFalse(rooms.joinRoom("r1", "kicked", "Veli"))
        // getRoomById may emit null before the document arrives, so the first non-null room is
        // awaited. The five-second bound makes a missing document fail the test rather than hang
        // it.
        val room = withTimeout(5_000) { rooms.getRoomById("r1").first { it != null } }!!
        assertEquals(listOf("u1"), room.lobbyUsers)
        assertEquals(1, room.participantCount)
        assertTrue(Firebase.firestore.collection("user_sessions").document("r1_u1").get().exists)
    }
}

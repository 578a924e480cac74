// Stand-in backend: rooms (create, leave, close) and LiveKit room tokens. A room is the document
// rooms/{id}; a user in it has user_sessions/{roomId}_{uid}. When the owner leaves, the room is
// marked closing and is closed once closingAt has passed, unless the owner came back (the app's
// join clears isClosing).
package standin.backend

import com.belrator.blurroom.utils.Constants
import com.belrator.blurroom.utils.GoldPrices
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.runBlocking
import java.time.LocalDate
import java.util.Timer
import kotlin.concurrent.schedule

/** How long a room stays in its closing state before it is closed (the app's CLOSE_DELAY_MS). */
private const val CLOSE_DELAY_MS = 30_000L

private val closer = Timer("room-closer", true)

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.list(key: String): List<String> = (this[key] as? List<String>).orEmpty()

/** Deletes the room and the sessions in it. */
private suspend fun closeRoom(roomId: String) {
    db.collection("user_sessions").where { "roomId" equalTo roomId }.get().documents.forEach { it.reference.delete() }
    db.document("rooms/$roomId").delete()
}

/** Closes the room when its closing time has come and it is still closing. */
private fun closeWhenDue(roomId: String) {
    closer.schedule(CLOSE_DELAY_MS) {
        runBlocking {
            val room = read("rooms/$roomId")
            if (room.flag("isClosing") && (room.millis("closingAt") ?: 0) <= System.currentTimeMillis()) closeRoom(roomId)
        }
    }
}

val roomRoutes = routes {
    post("rooms/create") {
        val name = str("name").trim()
        if (name.isEmpty() || name.length > Constants.MAX_ROOM_NAME_LENGTH) throw Fail(400, "Oda adı 1-${Constants.MAX_ROOM_NAME_LENGTH} karakter olmalı")
        val capacity = int("capacity") ?: 0
        if (capacity !in 1..10) throw Fail(400, "Geçersiz istek")
        val user = read("users/$me")
        val premium = isPremium(user)
        val bonus = user.int("bonusRoomCredits")
        // Premium free rooms of this month first, then bonus room credits, then gold.
        val balance = when {
            used(me, FREE_ROOMS) < limit(FREE_ROOMS, premium) -> {
                use(me, FREE_ROOMS)
                // The profile's count of this month's free rooms, which the app reads.
                merge("users/$me", "freeRoomsMonth" to LocalDate.now(istanbul).toString().take(7), "freeRoomsUsed" to used(me, FREE_ROOMS))
                user.int("goldBalance")
            }
            bonus > 0 -> { merge("users/$me", "bonusRoomCredits" to bonus - 1); user.int("goldBalance") }
            else -> moveGold(GoldChange(me, -price(GoldPrices.CREATE_ROOM), "Oda açma")).single()
        }
        val ref = db.collection("rooms").document
        ref.set(
            mapOf(
                "id" to ref.id, "name" to name, "description" to str("description").trim(),
                "capacity" to capacity, "isPrivate" to bool("isPrivate"), "theme" to (int("theme") ?: -1),
                "ownerId" to me, "liveKitRoomName" to "room_${ref.id}",
                "currentUsers" to emptyList<String>(), "lobbyUsers" to emptyList<String>(),
                "mutedUsers" to emptyList<String>(), "kickedUsers" to emptyList<String>(),
                "roomBlockedUsers" to emptyList<String>(), "moderators" to emptyList<String>(),
                "cameraAllowed" to emptyList<String>(), "invitedUsers" to emptyList<String>(),
                "participantCount" to 0, "isClosing" to false, "createdAt" to Timestamp.now(),
            ),
        )
        obj(
            "roomId" to ref.id, "goldBalance" to balance,
            "freeRoomsRemaining" to (limit(FREE_ROOMS, premium) - used(me, FREE_ROOMS)).coerceAtLeast(0),
            "bonusRoomCredits" to read("users/$me").int("bonusRoomCredits"),
        )
    }

    post("rooms/leave") {
        val roomId = str("roomId")
        val ref = db.document("rooms/$roomId")
        val ownerLeft = db.runTransaction {
            val room = get(ref).encodedData() as? Map<String, Any?> ?: return@runTransaction false
            val present = me in room.list("currentUsers") || me in room.list("lobbyUsers")
            val owner = room["ownerId"] == me && !room.flag("isPermanent")
            updateFields(ref) {
                "currentUsers" to room.list("currentUsers").filter { it != me }
                "lobbyUsers" to room.list("lobbyUsers").filter { it != me }
                "micStatusMap.$me" to FieldValue.delete
                if (present) "participantCount" to (room.int("participantCount") - 1).coerceAtLeast(0)
                if (owner) {
                    "isClosing" to true
                    "closingReason" to "OWNER_LEFT"
                    "closingAt" to timestampAt(System.currentTimeMillis() + CLOSE_DELAY_MS)
                }
            }
            delete(db.document("user_sessions/${roomId}_$me"))
            owner
        }
        if (ownerLeft) closeWhenDue(roomId)
        obj("ok" to true)
    }

    post("rooms/close") {
        val roomId = str("roomId")
        val room = read("rooms/$roomId")
        if (room.isEmpty()) throw Fail(404, "Oda bulunamadı")
        if (room["ownerId"] != me && !isAdmin(read("users/$me"))) throw Fail(403, "Bu işlem için yetkin yok")
        closeRoom(roomId)
        obj("ok" to true)
    }

}

/*
 * Decides whether a permanent room's clock is paused by checking its current and lobby user lists.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

/** Kalıcı odada benden başka (boş olmayan) kullanıcı kalmadığında sayaç durur. */
object PermanentRoomClock {
    /**
     * Returns false for null or non-permanent rooms; users [me, " "] give true, because blank
     * entries are ignored.
     */
    fun paused(room: Room?, me: String): Boolean =
        room?.isPermanent == true &&
            (room.currentUsers + room.lobbyUsers).none { it != me && it.isNotBlank() }
}

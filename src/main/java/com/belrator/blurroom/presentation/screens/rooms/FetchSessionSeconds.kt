/*
 * Reads a speaker's session for the room once and returns the id paired with its remaining
 * seconds, or null.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

internal suspend fun fetchSessionSeconds(
    id: String,
    model: RoomDetailViewModel,
    room: Room,
): Pair<String, Int?> {
    val session = model.roomRepository.getUserSessionOnce(room.id, id)
    return id to session?.remainingSeconds
}

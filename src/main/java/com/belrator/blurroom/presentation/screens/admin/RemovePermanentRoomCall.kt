/*
 * Wraps the backend request that deletes a permanent room as a parameterless suspend function
 * returning PermanentRoomResponse.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.remote.PermanentRoomIdRequest
import com.belrator.blurroom.data.remote.PermanentRoomResponse

internal class RemovePermanentRoomCall(private val model: AdminPermanentViewModel, private val room: PermanentRoomConfig)
    : suspend () -> PermanentRoomResponse {
    /**
     * Only the room's id is sent; the other fields of the config are not read.
     */
    override suspend fun invoke(): PermanentRoomResponse =
        model.backend.permanentRoomRemove(PermanentRoomIdRequest(room.id))
}

/*
 * Wraps saving a permanent room as a suspend function returning the backend's
 * PermanentRoomResponse. The constructor id only picks between creating and updating the room.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.remote.PermanentRoomResponse
import com.belrator.blurroom.data.remote.PermanentRoomSaveRequest

internal class SavePermanentRoomCall(
    private val id: String?,
    private val model: AdminPermanentViewModel,
    private val body: PermanentRoomSaveRequest
) : suspend () -> PermanentRoomResponse {
    /**
     * The id itself never reaches the backend. Only whether it is null picks the call, and both
     * branches send the same body.
     */
    override suspend fun invoke(): PermanentRoomResponse {
        // No id yet means the room is new and has to be created
        val res: PermanentRoomResponse = if (id == null) model.backend.permanentRoomCreate(body)
        else model.backend.permanentRoomUpdate(body)
        return res
    }
}

/*
 * Wraps the backend request that sets a permanent room's open state as a suspend function
 * returning PermanentRoomResponse.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.remote.PermanentRoomOpenRequest
import com.belrator.blurroom.data.remote.PermanentRoomResponse

internal class SetOpenCall(
    private val model: AdminPermanentViewModel,
    private val room: PermanentRoomConfig,
    private val open: Boolean
) : suspend () -> PermanentRoomResponse {
    /**
     * Only room.id is read from the config, and open is forwarded as given.
     */
    override suspend fun invoke(): PermanentRoomResponse =
        model.backend.permanentRoomOpen(PermanentRoomOpenRequest(room.id, open))
}

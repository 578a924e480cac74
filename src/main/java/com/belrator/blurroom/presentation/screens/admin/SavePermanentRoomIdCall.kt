/*
 * Runs the save call through backendCall and reduces its response to the roomId string, for
 * callers that need only the room id.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.remote.PermanentRoomSaveRequest
import com.belrator.blurroom.data.remote.backendCall

internal class SavePermanentRoomIdCall(
    private val id: String?,
    private val model: AdminPermanentViewModel,
    private val body: PermanentRoomSaveRequest
) : suspend () -> String {
    /**
     * A fresh SavePermanentRoomCall is built on every invoke, with the same id, model and body.
     */
    override suspend fun invoke(): String =
        backendCall { SavePermanentRoomCall(id, model, body).invoke() }.roomId
}

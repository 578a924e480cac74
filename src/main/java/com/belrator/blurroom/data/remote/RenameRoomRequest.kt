/*
 * Serializable payload carrying a room id and the room's new name, plus a request id that callers
 * may leave out.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RenameRoomRequest(
    val roomId: String,
    val name: String,
    /** Auto-generated when not given. */
    val requestId: String = newRequestId(),
)

/*
 * Serializable request body that names one room by its string id.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GhostRoomRequest(val roomId: String)

/*
 * Serializable wrapper that holds a single roomId string and encodes it as a one-field object.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeleteRoomRequest(val roomId: String)

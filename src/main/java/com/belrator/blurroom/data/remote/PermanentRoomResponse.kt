/*
 * Serializable room reply whose default roomId lets decoding succeed when that field is missing.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class PermanentRoomResponse(val roomId: String = "")

/*
 * Serializable body that sends a room id together with a boolean open flag.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class PermanentRoomOpenRequest(val roomId: String, val open: Boolean)

/*
 * Serializable body that carries a single room id string and nothing else.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class PermanentRoomIdRequest(val roomId: String)

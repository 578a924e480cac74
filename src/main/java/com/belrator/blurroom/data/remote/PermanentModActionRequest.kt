/*
 * Serializable body naming a room and an action; omitted fields default to empty strings, and
 * minutes to null.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class PermanentModActionRequest(
    val roomId: String,
    val targetUserId: String = "",
    val action: String,
    val minutes: Int? = null,
    val messageId: String = "",
    val note: String = "",
)

/*
 * Serializable payload naming the reported user and flagging whether the report comes from a
 * private room.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    val reportedUserId: String,
    val isPrivateRoom: Boolean,
)

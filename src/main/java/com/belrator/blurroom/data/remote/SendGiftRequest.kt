/*
 * Serializable gift-sending body; roomId may be null, and requestId comes from newRequestId()
 * unless supplied.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SendGiftRequest(
    val giftId: String,
    val receiverId: String,
    val roomId: String?,
    val requestId: String = newRequestId(),
)

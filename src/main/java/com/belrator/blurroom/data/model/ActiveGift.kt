/*
 * Holds a serializable record of one gift sent from a sender to a receiver, identified by username
 * and optional ids.
 */
package com.belrator.blurroom.data.model

import com.belrator.blurroom.shared.format.nowMillis
import kotlinx.serialization.Serializable

/**
 * Unless passed in, startTime is read from nowMillis() each time an instance is built, so decoding
 * a payload that has a time keeps that time.
 */
@Serializable
data class ActiveGift(
    val gift: Gift,
    val senderUsername: String,
    val receiverUsername: String,
    val startTime: Long = nowMillis(),
    val id: String = "",
    val senderId: String = "",
    val receiverId: String = ""
)

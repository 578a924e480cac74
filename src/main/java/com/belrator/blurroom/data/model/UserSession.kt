/*
 * Serializable record of one user's time, join moment, mic state and active gifts within a room.
 */
package com.belrator.blurroom.data.model

import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing fields; joinedAt otherwise takes the
 * construction time.
 */
@Serializable
data class UserSession(
    val userId: String = "",
    val roomId: String = "",
    val remainingSeconds: Int = 0,
    val joinedAt: Timestamp = Timestamp.now(),
    val micEnabled: Boolean = true,
    val activeGifts: List<ActiveGift> = ArrayList()
)

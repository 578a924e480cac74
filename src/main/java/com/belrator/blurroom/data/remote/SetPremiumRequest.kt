/*
 * Serializable request body carrying a target user ID and the desired premium flag.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SetPremiumRequest(
    val targetUserId: String,
    val isPremium: Boolean,
)

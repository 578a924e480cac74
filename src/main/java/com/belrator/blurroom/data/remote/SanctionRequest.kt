/*
 * Serializable request body naming a target user, sanction type, optional hours and reason.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SanctionRequest(
    val targetUserId: String,
    val type: String,
    val hours: Int?,
    val reason: String,
)

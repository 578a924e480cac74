/*
 * Serializable request body pairing a target user identifier with a sanction type string.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SanctionRemoveRequest(
    val targetUserId: String,
    val type: String
)

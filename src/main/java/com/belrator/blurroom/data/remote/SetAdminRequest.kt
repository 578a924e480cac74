/*
 * Serializable request body carrying a target user ID and the desired admin flag.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SetAdminRequest(
    val targetUserId: String,
    val isAdmin: Boolean,
)

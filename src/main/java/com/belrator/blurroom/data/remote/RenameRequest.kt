/*
 * Serializable payload pairing a target user id with the username to assign to it.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RenameRequest(
    val targetUserId: String,
    val newUsername: String,
)

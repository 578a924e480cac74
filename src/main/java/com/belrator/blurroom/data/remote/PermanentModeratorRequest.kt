/*
 * Serializable body that switches a flag on or off for one target user.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class PermanentModeratorRequest(
    val targetUserId: String,
    val enabled: Boolean,
)

/*
 * Serializable body pairing a kind string with an avatarId that may be null.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AvatarEquipRequest(
    val kind: String,
    val avatarId: String?,
)

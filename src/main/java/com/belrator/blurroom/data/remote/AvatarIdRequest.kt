/*
 * Serializable body holding a single avatar id string for kotlinx.serialization.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AvatarIdRequest(
    val id: String
)

/*
 * Serializable payload that carries a single target user id under the key targetUserId.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class TargetRequest(
    val targetUserId: String
)

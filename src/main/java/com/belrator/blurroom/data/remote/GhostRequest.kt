/*
 * Serializable payload that sets ghost mode on or off, with a roomId that may be null.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GhostRequest(
    val enabled: Boolean,
    val roomId: String?
)

/*
 * Serializable reply that carries the ghost-mode flag and a roomId that may be null.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GhostResponse(
    val ghostMode: Boolean,
    val roomId: String?
)

/*
 * Serializable result that decodes a message text and a star count held as a Long.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class StarResponse(
    val message: String,
    val starCount: Long
)

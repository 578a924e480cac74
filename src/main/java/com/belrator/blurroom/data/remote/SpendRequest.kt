/*
 * Serializable spend request whose requestId, unless passed in, is filled by calling
 * newRequestId() for each new instance.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SpendRequest(
    val purpose: String,
    val requestId: String = newRequestId(),
)

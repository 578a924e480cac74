/*
 * Serializable rename request; payEarly defaults to false, and requestId calls newRequestId()
 * again for each construction.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RenameSelfRequest(
    val username: String,
    val payEarly: Boolean = false,
    val requestId: String = newRequestId(),
)

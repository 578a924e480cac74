/*
 * Module-internal serializable body pairing another user's id with a request id; neither has a
 * default.
 */
package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

@Serializable
internal data class ExtendBody(
    val otherUserId: String,
    val requestId: String,
)

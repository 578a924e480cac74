/*
 * Holds an availability flag plus an optional reason, which is null when the decoded input has no
 * reason field.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UsernameCheckResponse(val available: Boolean, val reason: String? = null)

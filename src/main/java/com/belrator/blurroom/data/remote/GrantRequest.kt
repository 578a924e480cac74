/*
 * Serializable request body pairing a target user id with an integer amount.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GrantRequest(val targetUserId: String, val amount: Int)

/*
 * Serializable quota payload; error, cost and freeLimit each fall back to defaults when absent.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
internal data class SpeakQuotaBody(
    val error: String = "",
    val cost: Int = 1,
    val freeLimit: Int = 10,
)

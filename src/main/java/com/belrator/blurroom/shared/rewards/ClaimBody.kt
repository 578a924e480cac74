/*
 * Module-internal serializable record pairing a reward identifier with a chosen option string.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
internal data class ClaimBody(
    val rewardId: String,
    val choice: String,
)

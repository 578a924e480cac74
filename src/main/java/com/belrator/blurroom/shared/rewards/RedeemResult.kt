/*
 * Serializable redeem outcome holding gold and gold balance; fields missing from input decode as
 * zero.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
data class RedeemResult(
    val gold: Int = 0,
    val goldBalance: Int = 0
)

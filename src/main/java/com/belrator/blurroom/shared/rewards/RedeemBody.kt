/*
 * Holds a code and device id; kotlinx serialization uses these property names as field keys.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
internal data class RedeemBody(
    val code: String,
    val deviceId: String,
)

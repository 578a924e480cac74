/*
 * Kotlinx-serializable body whose only field is a single boolean enabled flag.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GoldBonusBody(
    val enabled: Boolean,
)

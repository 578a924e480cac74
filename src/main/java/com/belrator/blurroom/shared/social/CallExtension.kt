/*
 * Serializable holder whose three fields default to zero, so keys missing from the input decode as
 * zero.
 */
package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

@Serializable data class CallExtension(
    val goldBalance: Int = 0,
    val endsAt: Long = 0L,
    val addedMinutes: Int = 0,
)

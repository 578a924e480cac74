/*
 * Serializable pair of a gold balance and a deadline, both zero when decoded without them.
 */
package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

@Serializable
data class ChatExtension(
    val goldBalance: Int = 0,
    val deadline: Long = 0L,
)

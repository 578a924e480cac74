/*
 * Serializable payload whose field defaults let missing keys decode as empty, zero or false.
 */
package com.belrator.blurroom.shared.chat

import kotlinx.serialization.Serializable

@Serializable
internal data class OpenResponse(
    val url: String = "",
    val charged: Int = 0,
    val goldBalance: Int = 0,
    val viewOnce: Boolean = false
)

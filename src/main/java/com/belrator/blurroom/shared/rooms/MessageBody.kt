/*
 * Serializable payload wrapping one text message; decoding falls back to the default when the
 * field is missing.
 */
package com.belrator.blurroom.shared.rooms

import kotlinx.serialization.Serializable

@Serializable internal data class MessageBody(val message: String = "")

/*
 * Serializable single-string payload whose message falls back to its empty default when decoding
 * input omits it.
 */
package com.belrator.blurroom.shared.account

import kotlinx.serialization.Serializable

@Serializable
internal data class MessageBody(val message: String = "")

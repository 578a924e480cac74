/*
 * Serializable payload holding two required strings: a message id and a request id.
 */
package com.belrator.blurroom.shared.chat

import kotlinx.serialization.Serializable

@Serializable
internal data class OpenBody(val messageId: String, val requestId: String)

/*
 * Serializable body with one required messageId string; decoding input that lacks it fails.
 */
package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

@Serializable
internal data class DeleteBody(val messageId: String)

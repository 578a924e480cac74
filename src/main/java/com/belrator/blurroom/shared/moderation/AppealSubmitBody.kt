/*
 * Holds a serializable pair of a type string and a text string.
 */
package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

@Serializable
internal data class AppealSubmitBody(
    val type: String,
    val text: String
)

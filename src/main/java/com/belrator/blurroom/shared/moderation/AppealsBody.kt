/*
 * Wraps a serializable list of Appeal values; decoding yields an empty list when the appeals key
 * is absent.
 */
package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

@Serializable
internal data class AppealsBody(
    val appeals: List<Appeal> = emptyList()
)

/*
 * Serializable value holding an id, a resolved flag and an optional verdict.
 */
package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

@Serializable
internal data class ResolveBody(
    val id: String,
    val resolved: Boolean,
    val verdict: String = "",
)

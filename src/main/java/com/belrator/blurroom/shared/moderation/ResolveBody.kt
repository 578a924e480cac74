package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

/**
 * verdict has a default, so decoding accepts bodies without that field.
 */
@Serializable
private data class ResolveBody(
    val id: String,
    val resolved: Boolean,
    val verdict: String = "",
)

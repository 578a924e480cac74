/*
 * Serializable holder for a named group of avatars, with cover strings and a count.
 */
package com.belrator.blurroom.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding still works when a field is missing.
 */
@Serializable
data class AvatarCollection(
    val name: String = "",
    val covers: List<String> = emptyList(),
    val count: Int = 0,
)

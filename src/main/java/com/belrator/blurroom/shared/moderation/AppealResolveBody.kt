/*
 * Holds a serializable record pairing an id with an accept flag and a note.
 */
package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

@Serializable
internal data class AppealResolveBody(
    val id: String,
    val accept: Boolean,
    val note: String
)

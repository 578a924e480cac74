/*
 * Serializable camera payload; only roomId is required, while userId and allow default when
 * absent.
 */
package com.belrator.blurroom.shared.rooms

import kotlinx.serialization.Serializable

@Serializable
internal data class CameraBody(
    val roomId: String,
    val userId: String = "",
    val allow: Boolean = true,
)

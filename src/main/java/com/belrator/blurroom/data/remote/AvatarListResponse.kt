/*
 * Wraps AvatarItem values in one serializable object; AvatarItem needs its own serializer.
 */
package com.belrator.blurroom.data.remote

import com.belrator.blurroom.data.model.AvatarItem
import kotlinx.serialization.Serializable

@Serializable
data class AvatarListResponse(
    val items: List<AvatarItem>
)

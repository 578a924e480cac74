package com.belrator.blurroom.data.model

import kotlinx.serialization.Serializable

/** A page of Avatar Shop items plus the caller's equip state and balances. */
@Serializable
data class AvatarPage(
    val items: List<AvatarItem> = emptyList(),
    val nextCursor: Int? = null,
    val categories: List<String> = emptyList(),
    val collections: List<AvatarCollection> = emptyList(),
    val equippedAvatarId: String = "",
    val equippedFrameId: String = "",
    val starCount: Int = 0,
    val isPremium: Boolean = false,
    val goldBalance: Int = 0,
)

package com.belrator.blurroom.shared.chat

import kotlinx.serialization.Serializable

/**
 * Bir GIF sonuç sayfası: [GifItem] listesi ve bir sonraki sayfa için offset.
 */
@Serializable
data class GifPage(
    val items: List<GifItem> = emptyList(),
    val nextOffset: Int = 0,
)

package com.belrator.blurroom.shared.chat

import kotlinx.serialization.Serializable

/** GIF öğesi; [preview] önizleme içindir. */
@Serializable
data class GifItem(
    val id: String,
    val url: String,
    val preview: String,
    val width: Int,
    val height: Int,
)

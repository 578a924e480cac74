package com.belrator.blurroom.data.model

import kotlinx.serialization.Serializable

/**
 * Constants serialize by name, so renaming one breaks decoding of stored values.
 */
@Serializable
enum class GiftType {
    EMOJI,      // Simple emoji
    IMAGE,      // Static image URL
    GIF,        // Animated GIF
    LOTTIE      // Lottie animation JSON
}

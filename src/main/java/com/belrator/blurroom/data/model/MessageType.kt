package com.belrator.blurroom.data.model

import kotlinx.serialization.Serializable

/** Kind of a direct message; stored by name. */
@Serializable
enum class MessageType {
    TEXT,
    PHOTO,
    VOICE,
    GOLD_TRANSFER,
    VOICE_CALL
}

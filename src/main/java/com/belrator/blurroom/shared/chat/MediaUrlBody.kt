package com.belrator.blurroom.shared.chat

import kotlinx.serialization.Serializable

// Request body asking for a media URL by the owning messageId.
@Serializable
internal data class MediaUrlBody(val messageId: String)

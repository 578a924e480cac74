package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

// Mesaj gövdesi: mesaj içeriği.
@Serializable
internal data class MessageBody(val message: String = "")

package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

/** Request body carrying a single message text. */
@Serializable
internal data class MessageBody(val message: String = "")

package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

/** Konuşma isteği gövdesi; acceptCharge ücretin kabul edilip edilmediğini taşır. */
@Serializable
internal data class SpeakBody(val roomId: String, val requestId: String, val acceptCharge: Boolean)

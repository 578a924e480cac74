package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

/**
 * Başarılı konuşma yanıtı. Eksik alanlar varsayılan değerlerle doldurulur.
 */
@Serializable
internal data class SpeakOkBody(
    val free: Boolean = true,
    val charged: Int = 0,
    val goldBalance: Int = 0,
    val freeUsed: Int = 0,
    val freeLimit: Int = 0,
)

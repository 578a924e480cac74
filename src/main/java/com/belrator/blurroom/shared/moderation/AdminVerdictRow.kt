package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

/** Bir yöneticinin ay içindeki karar dökümü. */
@Serializable
data class AdminVerdictRow(
    val uid: String = "",
    val name: String = "",
    val total: Long = 0,
    val upheld: Long = 0,
    val malicious: Long = 0,
)

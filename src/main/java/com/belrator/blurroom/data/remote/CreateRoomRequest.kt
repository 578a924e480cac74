package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

/**
 * Oda oluştur isteği.
 *
 * `requestId` istemci tarafında üretilen istek kimliğidir; default'u `newRequestId()`.
 * UI side `remember { newRequestId() }` ile sheet açık kalırken sabit tutmalı,
 * yoksa her recomposition yeni id üretir.
 */
@Serializable
data class CreateRoomRequest(
    val name: String,
    val description: String,
    val capacity: Int,
    val isPrivate: Boolean,
    val theme: Int = -1,
    val requestId: String = newRequestId(),
)

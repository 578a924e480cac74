package com.belrator.blurroom.shared.chat

import kotlinx.serialization.Serializable

/** API hata gövdesi: {"error":"..."}. */
@Serializable
private data class ErrorBody(val error: String = "")

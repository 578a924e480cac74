package com.belrator.blurroom.shared.chat

import kotlinx.serialization.Serializable

/** API hata gövdesi: {"error":"..."}. */
@Serializable
internal data class ErrorBody(val error: String = "")

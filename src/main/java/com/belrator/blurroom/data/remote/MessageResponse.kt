/*
 * Serializable response model that carries a single message string.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

/**
 * Because message has no default value, decoding fails if that field is absent.
 */
@Serializable
data class MessageResponse(val message: String)

/*
 * Serializable payload holding a single message string, encoded and decoded through
 * kotlinx.serialization.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AnnounceRequest(val message: String)

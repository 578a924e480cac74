/*
 * Serializable payload pairing a recipient user id with a room id; property names become its
 * encoded keys.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class StarBody(
    val toUserId: String,
    val roomId: String
)

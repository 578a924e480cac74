/*
 * Holds a target user id and an hour count, serializable with kotlinx.serialization.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BanRequest(val targetUserId: String, val hours: Int)

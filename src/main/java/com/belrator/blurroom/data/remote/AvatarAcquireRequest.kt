/*
 * Serializable payload naming an avatar id; requestId comes from newRequestId() whenever the
 * caller omits it.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AvatarAcquireRequest(val avatarId: String, val requestId: String = newRequestId())

/*
 * Wraps a single call id string as a kotlinx-serializable request payload.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CallTokenRequest(val callId: String)

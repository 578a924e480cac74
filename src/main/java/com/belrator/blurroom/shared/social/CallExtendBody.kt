/*
 * Serializable body pairing a callId with a requestId, visible only within this module.
 */
package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

@Serializable internal data class CallExtendBody(val callId: String, val requestId: String)

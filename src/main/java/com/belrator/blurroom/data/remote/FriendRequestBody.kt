/*
 * Serializable friend-request payload whose requestId, when omitted, comes from a newRequestId()
 * call for each new instance.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestBody(val toUserId: String, val requestId: String = newRequestId())

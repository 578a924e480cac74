/*
 * Holds one username in a kotlinx-serializable payload, which encodes to a single username field.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UsernameCheckRequest(val username: String)

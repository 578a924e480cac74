/*
 * Serializable payload pairing an id string with a boolean active flag for kotlinx.serialization.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AvatarActiveRequest(val id: String, val active: Boolean)

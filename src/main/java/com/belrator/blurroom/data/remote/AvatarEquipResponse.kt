/*
 * Serializable body holding a single url string.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AvatarEquipResponse(val url: String)

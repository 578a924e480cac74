/*
 * Serializable payload describing an avatar to save, with catalog, pricing, stock and optional
 * image fields.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

/**
 * The fields id, stock and imageBase64 may be null.
 */
@Serializable
data class AvatarSaveRequest(
    val id: String?,
    val kind: String,
    val name: String,
    val category: String,
    val rarity: String,
    val acquireType: String,
    val price: Int,
    val requiredStars: Int,
    val stock: Int?,
    val sortOrder: Int,
    val active: Boolean,
    val imageBase64: String?,
    val effect: String = "",
)

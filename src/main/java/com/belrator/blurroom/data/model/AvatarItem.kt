/*
 * Models one avatar or frame catalog entry with shop pricing, stock, images and the current user's
 * ownership state, and derives frame, sold-out, low-stock and live flags from those fields.
 */
package com.belrator.blurroom.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so deserialization fills in keys missing from the payload. A null
 * remaining makes both soldOut and lowStock false; remaining = 0 with owned = false gives soldOut.
 */
@Serializable
data class AvatarItem(
    val id: String = "",
    /** "avatar" veya "frame" */
    val kind: String = "avatar",
    val name: String = "",
    val category: String = "",
    val rarity: String = "common",
    val acquireType: String = "free",
    val price: Int = 0,
    val requiredStars: Int = 0,
    val stock: Int? = null,
    val remaining: Int? = null,
    val iapProductId: String = "",
    val active: Boolean = true,
    val archived: Boolean = false,
    val sortOrder: Int = 0,
    val imageUrl: String = "",
    val thumbUrl: String = "",
    val imageVersion: Int = 0,
    val ownerCount: Long = 0,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
    val effect: String = "",                // eşyayı "canlı" kılan efekt kodu; boşsa sabit görsel
    val isNew: Boolean = false,
    val owned: Boolean = false,
    val equipped: Boolean = false,
) {
    /**
     * Only the exact string "frame" counts; any other kind is treated as an avatar, so isLive can
     * be true for it.
     */
    val isFrame: Boolean get() = kind == "frame"

    /** Kalan adet sıfırsa ve eşyaya sahip değilsek tükenmiş sayılır. */
    val soldOut: Boolean get() = remaining == 0 && !owned

    /** Kalan adet 1..20 arasındaysa "az kaldı" sayılır. */
    val lowStock: Boolean get() = remaining?.let { it in 1..20 } == true

    /** Canlı = efekt taşıyan ve çerçeve olmayan eşya. */
    val isLive: Boolean get() = effect.isNotBlank() && !isFrame
}

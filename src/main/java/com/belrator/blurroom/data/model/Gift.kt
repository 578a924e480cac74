/*
 * Holds a serializable gift definition with defaults for every field, so missing values still
 * decode.
 */
package com.belrator.blurroom.data.model

import com.belrator.blurroom.i18n.L
import kotlinx.serialization.Serializable

@Serializable
data class Gift(
    val id: String = "",
    val name: String = "",        // Çeviri anahtarı (displayName çağrısında çeviri uygulanır)
    val icon: String = "",
    val cost: Int = 0,
    val animationDuration: Int = 3000,
    val giftType: GiftType = GiftType.EMOJI,
    val animationUrl: String? = null,
    val soundEffect: String? = null,
) {
    /**
     * Computed on each read, so it follows the current translation and is not serialized.
     */
    val displayName: String get() = L(name)
}

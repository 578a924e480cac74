/*
 * Serializable entry for one gold pack in the catalog list.
 */
package com.belrator.blurroom.shared.billing

import kotlinx.serialization.Serializable

/**
 * Only productId is required; a missing amount or bonus becomes 0.
 */
@Serializable
internal data class GoldCatalogPack(
    val productId: String,
    val amount: Int = 0,
    val bonus: Int = 0,
)

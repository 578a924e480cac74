/*
 * Serializable request body that carries a map from string keys to integer prices.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PricesRequestBody(val prices: Map<String, Int>)

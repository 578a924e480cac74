/*
 * Carries string-keyed integer prices and defaults, with bounds defaulting to 1 and 1000.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PricesBody(
    val prices: Map<String, Int>,
    val defaults: Map<String, Int>,
    val min: Int = 1,
    val max: Int = 1000
)

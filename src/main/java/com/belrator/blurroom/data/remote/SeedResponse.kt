/*
 * Serializable reply that reports, as an integer, how many entries were added.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SeedResponse(val added: Int)

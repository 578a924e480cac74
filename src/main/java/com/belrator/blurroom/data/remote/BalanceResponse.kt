/*
 * Serializable balance payload in which goldBalance is required and free defaults to false when
 * omitted.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BalanceResponse(val goldBalance: Int, val free: Boolean = false)

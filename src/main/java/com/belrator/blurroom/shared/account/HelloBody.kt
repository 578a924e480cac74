/*
 * Holds eight kotlinx-serializable values, seven strings and one integer; all are required because
 * none declares a default.
 */
package com.belrator.blurroom.shared.account

import kotlinx.serialization.Serializable

@Serializable
internal data class HelloBody(
    val deviceId: String,
    val platform: String,
    val appVersion: Int,
    val model: String,
    val osVersion: String,
    val network: String,
    val carrier: String,
    val simCountry: String,
)

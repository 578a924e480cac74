/*
 * Serializable device record carrying an identifying hash, model, optional last-seen time, ban
 * flag and related accounts.
 */
package com.belrator.blurroom.shared.admin

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills absent fields; a missing lastSeen stays null.
 */
@Serializable
data class AccessDevice(
    val deviceHash: String = "",
    val model: String = "",
    val lastSeen: Long? = null,
    val banned: Boolean = false,
    val otherAccounts: List<AccessAccount> = emptyList(),
)

/*
 * Public serializable record of an account's uid and username, each with a default value.
 */
package com.belrator.blurroom.shared.admin

import kotlinx.serialization.Serializable

@Serializable
data class AccessAccount(
    val uid: String = "",
    val username: String = "",
)

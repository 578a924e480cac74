package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

/** Bir kullanıcının gezici moderatörlüğünü açar ya da kapatır. */
@Serializable
data class SetRoamingModeratorRequest(
    val targetUid: String,
    val enabled: Boolean,
)

package com.belrator.blurroom.shared.admin

import kotlinx.serialization.Serializable

/** Access report for one user: their devices and access entries. */
@Serializable
data class AccessReport(
    val uid: String              = "",
    val username: String         = "",
    val devices: List<AccessDevice> = emptyList(),
    val entries: List<AccessEntry>  = emptyList(),
)

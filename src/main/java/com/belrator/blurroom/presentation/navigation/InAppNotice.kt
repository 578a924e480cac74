package com.belrator.blurroom.presentation.navigation

/**
 * Uygulama ön plandayken [InAppNotices] üzerinden yayılan uygulama-içi bildirim.
 */
data class InAppNotice(
    val type: String,
    val title: String,
    val body: String,
    val fromUserId: String,
    val fromUsername: String,
    val roomId: String = "",
)

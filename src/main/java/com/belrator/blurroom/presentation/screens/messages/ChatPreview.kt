package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.ui.graphics.Color

import dev.gitlive.firebase.firestore.Timestamp

/** Listedeki tek bir sohbeti temsil eden veri modeli. */
data class ChatPreview(
    val userId: String,
    val username: String,
    val lastMessage: String,
    val lastMessageSystem: Boolean = false,
    val timestamp: Timestamp,
    val timeRemaining: Long,
    val unreadCount: Int = 0,
    val isOnline: Boolean = false,
    val avatarColor: Color,
    val canExtend: Boolean = true,
)

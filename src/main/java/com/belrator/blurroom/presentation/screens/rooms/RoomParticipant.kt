/*
 * Holds one person's room state, where only userId, username, isOnline and isMicEnabled are
 * required and the rest default to false, null or zero.
 */
package com.belrator.blurroom.presentation.screens.rooms

data class RoomParticipant(
    val userId: String,
    val username: String,
    val isOnline: Boolean,
    val isMicEnabled: Boolean,
    val isListener: Boolean = false,
    val isSpeaking: Boolean = false,
    val avatarUrl: String? = null,
    val remainingTime: Int = 0,
    val isMutedInRoom: Boolean = false,
    val isPermModerator: Boolean = false,
)

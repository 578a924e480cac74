/*
 * Holds one person's room state, where only userId, username, isOnline and isMicEnabled are
 * required and the rest default to false, null or zero.
 */
package com.belrator.blurroom.presentation.screens.rooms

data class RoomParticipant(
    val userId: String,
    val username: String,
    val isOnline: Boolean,
    val isMicEnabled: Boolean = false,
    val isListener: Boolean = false,
    val isSpeaking: Boolean = false,
    val avatarUrl: String? = null,
    val remainingTime: Int = 0,
    val isMutedInRoom: Boolean = false,
    val isPermModerator: Boolean = false,
    val isLobbyUser: Boolean = false,
    val isCurrentSpeaker: Boolean = false,
    val isMuted: Boolean = false,
    val isPermanentHost: Boolean = false,
    val isHandRaised: Boolean = false,
)

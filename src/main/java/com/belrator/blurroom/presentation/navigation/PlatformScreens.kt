package com.belrator.blurroom.presentation.navigation

/**
 * Platforma özel ekranlar için köprü.
 */
interface PlatformScreens {
    /**
     * Paired with onRoomClosed; receives the room name and the isSpeaker flag.
     */
    fun onRoomActive(roomName: String, isSpeaker: Boolean)
    fun onRoomClosed()
}

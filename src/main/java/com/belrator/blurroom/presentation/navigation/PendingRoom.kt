/*
 * Holds at most one pending room ID in a shared StateFlow; a new request overwrites it, and
 * consume resets it to null.
 */
package com.belrator.blurroom.presentation.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Bekleyen oda ID'si.
 */
object PendingRoom {
    private val _roomId = MutableStateFlow<String?>(null)
    val roomId: StateFlow<String?> = _roomId

    fun request(roomId: String) {
        _roomId.value = roomId
    }

    fun consume() {
        _roomId.value = null
    }
}

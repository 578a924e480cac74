/*
 * Pairs a string key with a room message as one value.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.RoomMessage

/**
 * Private to this file; data class equality compares both key and message.
 */
private data class Peek(val key: String, val message: RoomMessage)

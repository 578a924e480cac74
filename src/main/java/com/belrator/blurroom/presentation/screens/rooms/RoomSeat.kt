/*
 * Pairs a uid with a name; as a data class, two seats are equal only when both fields match.
 */
package com.belrator.blurroom.presentation.screens.rooms

data class RoomSeat(val uid: String, val name: String)

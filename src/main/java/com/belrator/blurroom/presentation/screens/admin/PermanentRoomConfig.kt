/*
 * Settings for one room: id, name, description, capacity, sort position and open flag.
 */
package com.belrator.blurroom.presentation.screens.admin

data class PermanentRoomConfig(
    val id: String,
    val name: String,
    val description: String,
    val capacity: Int,
    val sortOrder: Int,
    val open: Boolean
)

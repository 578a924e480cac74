/*
 * Key selector returning a permanent room config's name, for example for sortedBy.
 */
package com.belrator.blurroom.presentation.screens.admin

private val RoomNameKey: (PermanentRoomConfig) -> String = { it.name }

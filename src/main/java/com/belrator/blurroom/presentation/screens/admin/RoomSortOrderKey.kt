/*
 * Key selector that orders permanent room configs by their sortOrder value.
 */
package com.belrator.blurroom.presentation.screens.admin

private val RoomSortOrderKey: (PermanentRoomConfig) -> Int = { it.sortOrder }

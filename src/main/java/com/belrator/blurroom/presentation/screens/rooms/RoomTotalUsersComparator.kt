package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

internal class RoomTotalUsersComparator(
    private val viewModel: RoomsViewModel,
) : Comparator<Room> {
    // Arguments are swapped so rooms are ordered by user count, highest first.
    override fun compare(o1: Room, o2: Room): Int {
        val secondTotal = viewModel.getTotalUsersInRoom(o2)
        val firstTotal = viewModel.getTotalUsersInRoom(o1)
        // Equal counts return 0, so a stable sort keeps their earlier order.
        return kotlin.comparisons.compareValues(secondTotal, firstTotal)
    }
}

/*
 * Orders rooms by total user count, largest first.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class UsersInRoomDescending(private val viewModel: RoomsViewModel) : Comparator<Room> {
    /**
     * The first room is bound to b and compared second, which reverses the order: a room with 5
     * users sorts before one with 2.
     */
    override fun compare(b: Room, a: Room): Int {
        return compareValues(
            viewModel.getTotalUsersInRoom(a),
            viewModel.getTotalUsersInRoom(b)
        )
    }
}

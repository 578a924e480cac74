/*
 * Builds one room list from two separate room sources, with permanent rooms first and still-active
 * temporary rooms after them.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Room

/**
 * Kalıcı odalar üstte (sıra numarasına, sonra ada göre), geçici odalar altta.
 * Kalıcı listede zaten olan, kalıcı işaretli ya da kapanmakta olan geçici odalar atlanır.
 */
internal fun merge(permanents: List<Room>, temporaries: List<Room>): List<Room> {
    val sortedPermanents = permanents
        .filter { it.isPermanent }
        .sortedWith(compareBy(Room::sortOrder, Room::name))
    // The ids come from the filtered list. An entry in permanents that lacks the isPermanent flag
    // therefore does not exclude a temporary room with the same id.
    val permanentIds = sortedPermanents.map(Room::id).toSet()
    val activeTemporaries = temporaries.filter {
        it.id !in permanentIds && !it.isPermanent && !it.isClosing
    }
    return sortedPermanents + activeTemporaries
}

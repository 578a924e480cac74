/*
 * Turns each Firestore query snapshot into a list of PermanentRoomConfig and forwards it to the
 * wrapped collector. Each field is read on its own: a missing field, or one that fails to decode
 * as the expected type, gets a default instead of failing the whole snapshot.
 */
package com.belrator.blurroom.presentation.screens.admin

import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector

internal class RoomsMapCollector<T>(private val collector: FlowCollector<List<PermanentRoomConfig>>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
		// The cast assumes T is QuerySnapshot. Rooms come out ordered by sortOrder, then name, so
		// a room with no sortOrder (0) sorts ahead of any with a positive one.
		val rooms = (value as QuerySnapshot).documents.map {
			PermanentRoomConfig(
				id = it.id,
				name = if (it.exists && it.contains("name")) {
					runCatching {
						decode<String?>(it.getEncoded("name", ServerTimestampBehavior.ESTIMATE))
					}.getOrNull()
				} else {
					null
				}.orEmpty(),
				description = if (it.exists && it.contains("description")) 
				{
					runCatching {
						decode<String?>(it.getEncoded("description", ServerTimestampBehavior.ESTIMATE))
					}.getOrNull()
				} else {
					null
				}.orEmpty(),
				capacity = if (it.exists && it.contains("capacity")) 
				{
					// Capacity decodes as Long and is narrowed to Int, and a missing or bad value
					// becomes 6.
					runCatching {
						decode<Long?>(it.getEncoded("capacity", ServerTimestampBehavior.ESTIMATE))
					}.getOrNull()
				} else {
					null
				}?.toInt() ?: 6,
				sortOrder = if (it.exists && it.contains("sortOrder")) 
				{
					runCatching {
						decode<Long?>(it.getEncoded("sortOrder", ServerTimestampBehavior.ESTIMATE))
					}.getOrNull()
				} else {
					null
				}?.toInt() ?: 0,
				open = if (it.exists && it.contains("open")) 
				{
					runCatching {
						decode<Boolean?>(it.getEncoded("open", ServerTimestampBehavior.ESTIMATE))
					}.getOrNull()
				} else {
					null
				} == true,
			)
		}.sortedWith(compareBy<PermanentRoomConfig>({ it.sortOrder }, { it.name }))
		collector.emit(rooms)
	}
}

/*
 * Turns one Firestore query snapshot into a flow of RoomReaction values, keeping only document
 * changes of type ADDED, so modified or removed reactions produce nothing. Each added document
 * keeps its own id, while userId and emoji are read one by one with estimated server timestamps.
 * The whole list is built eagerly and then exposed as a cold flow through asFlow.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.RoomReaction
import dev.gitlive.firebase.firestore.ChangeType
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/** Sorgu anlık görüntüsündeki eklenen tepki belgelerini alana [RoomReaction]'lara çevirir. */
@Suppress("NOT_DOCUMENTATION")
internal class ReactionsSnapshotMapper {

    /** Yalnızca eklenen tepki belgelerini aktarır. */
    @Suppress("TooGenericExceptionCaught")
    suspend fun map(snapshot: QuerySnapshot): Flow<RoomReaction> = snapshot.documentChanges
        .filter { it.type == ChangeType.ADDED }
        .map { change ->
            val document = change.document
            RoomReaction(
                id = document.id,
                // Okunamayan ya da eksik alanlar boş dize olarak alınır.
                userId = if (document.exists && document.contains("userId")) {
                    // Any exception from this read is caught here, so an unreadable userId still
                    // yields a reaction instead of ending the mapping.
                    runCatching {
                        document.get<String?>("userId", ServerTimestampBehavior.ESTIMATE)
                    }.getOrNull() ?: ""
                } else {
                    ""
                },
                emoji = if (document.exists && document.contains("emoji")) {
                    // Same fallback as userId, so emoji can be empty even when userId is set.
                    runCatching {
                        document.get<String?>("emoji", ServerTimestampBehavior.ESTIMATE)
                    }.getOrNull() ?: ""
                } else {
                    ""
                },
            )
        }.asFlow()
}

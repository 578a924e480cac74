/*
 * Reads a participant's users document once and publishes a (level, bio) pair as the produced
 * state, with a fallback for each field and (0, "") when the read itself throws.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.ProduceStateScope

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore

/**
 * `users/{userId}` dokümanından `level` ve `bio` tek
 * seferlik çekilir. Alan yoksa veya çözülemezse seviye
 * 1’e, bio ise boşa düşülür; okumanın kendisi başarısız
 * olursa `0 to ""` yayınlanır.
 */
internal suspend fun ProduceStateScope<Pair<Int, String>>.loadParticipantInfo(
    participant: RoomParticipant,
) {
    value = runCatching {
        val doc = Firebase.firestore
            .collection("users")
            .document(participant.userId)
            .get()
        // A missing or unreadable level becomes 1, so a document that was read never yields level
        // 0. toInt keeps only the low 32 bits of the Long.
        val lvl = (
            if (doc.exists && doc.contains("level")) {
                runCatching {
                    doc.get<Long?>("level", ServerTimestampBehavior.ESTIMATE)
                }.getOrNull()
            } else {
                null
            }
            ?: 1L
            ).toInt()
        // Uses the same fallback per field as level, and a null bio becomes an empty string.
        val bio = if (doc.exists && doc.contains("bio")) {
            runCatching {
                doc.get<String?>("bio", ServerTimestampBehavior.ESTIMATE)
            }.getOrNull().orEmpty()
        } else {
            ""
        }
        lvl to bio
    }.getOrDefault(0 to "")
}

/*
 * Listens to a room's giftEvents documents newer than fromTimestamp and passes each newly added
 * one to enqueueGift as an ActiveGift. The view model's seenGiftIds set drops repeated documents,
 * and a logged stream error ends the collection.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.ActiveGift
import com.belrator.blurroom.data.model.defaultGifts
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ChangeType
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.catch

// RoomDetailViewModel oda hediye olaylarını dinler ve yeni eklenenleri kuyruğa ekler.
internal suspend fun RoomDetailViewModel.startGiftListener(
    roomId: String,
    fromTimestamp: Timestamp,
) {
    val firestore = Firebase.firestore
    firestore.collection("rooms")
        .document(roomId)
        .collection("giftEvents")
        .where { "timestamp" greaterThan fromTimestamp }
        .snapshots
        .catch { error ->
            logFirestore("Hediye olayları dinlenemedi", error)
        }
        .collect { snapshot ->
            val giftChanges = snapshot.documentChanges
            giftChanges.forEach { change ->
                if (change.type != ChangeType.ADDED) return@forEach
                val document = change.document
                // add returns false for an id already seen, so a document that reappears in a
                // later snapshot is queued only once.
                if (!seenGiftIds.add(document.id)) return@forEach
                val giftId = document.readString("giftId")
                val gift = if (giftId == RoomDetailViewModel.STAR_GIFT.id) {
                    RoomDetailViewModel.STAR_GIFT
                } else {
                    // Falls back to matching the icon field when giftId is unknown; if neither
                    // matches, the event is dropped.
                    defaultGifts.firstOrNull { it.id == giftId }
                        ?: defaultGifts.firstOrNull { it.icon == document.readString("icon") }
                } ?: return@forEach
                enqueueGift(
                    ActiveGift(
                        gift = gift,
                        senderUsername = document.readString("senderUsername").orEmpty(),
                        receiverUsername = document.readString("receiverUsername").orEmpty(),
                        id = document.id,
                        senderId = document.readString("senderId").orEmpty(),
                        receiverId = document.readString("receiverId").orEmpty(),
                    ),
                )
            }
        }
}

// Alan yoksa ya da çözülemezse null döner.
private fun DocumentSnapshot.readString(field: String): String? {
    // A missing document or field gives null at once, with no read attempted.
    if (!exists || !contains(field)) return null

    // runCatching turns any failed read or decode into null, so a malformed field does not throw
    // into the collect loop.
    return runCatching { get<String?>(field, ServerTimestampBehavior.ESTIMATE) }.getOrNull()
}

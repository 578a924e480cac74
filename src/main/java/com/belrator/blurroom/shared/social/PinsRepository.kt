/*
 * Keeps a user's pinned friend and chat id lists in their Firestore user_private document. observe
 * streams snapshots into Pins, and toggle writes a new list back with a merge. toggle never reads
 * the document itself, so callers must pass the latest Pins from observe.
 */
package com.belrator.blurroom.shared.social

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.observeSnapshots
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PinsRepository {

    private fun doc(uid: String) =
        Firebase.firestore.collection("user_private").document(uid)

    /** Pin listesini kendi özel dokümanından anlık izler. */
    fun observe(uid: String): Flow<Pins> =
        doc(uid).observeSnapshots().map { snap ->
            Pins(
                friends = (snap.exists && snap.contains(PinKind.FRIEND.field))
                    .let {
                        // runCatching turns a field of an unreadable type into null, so the Flow
                        // keeps emitting with an empty list rather than failing.
                        if (it) runCatching {
                            snap.get<List<String>?>(PinKind.FRIEND.field, ServerTimestampBehavior.ESTIMATE)
                        }.getOrNull()
                        else null
                    } ?: emptyList(),
                chats = (snap.exists && snap.contains(PinKind.CHAT.field))
                    .let {
                        if (it) runCatching {
                            snap.get<List<String>?>(PinKind.CHAT.field, ServerTimestampBehavior.ESTIMATE)
                        }.getOrNull()
                    else null
                    } ?: emptyList(),
            )
        }

    /** Sabitlemeyi açıp kapatır. Kullanıcı kotaya gelince durur. */
    suspend fun toggle(uid: String, kind: PinKind, id: String, current: Pins, premium: Boolean): PinResult {
        // Stored pins beyond the current limit are dropped here, so the next successful write also
        // trims them from the document.
        val list = current.of(kind).take(PinLimits.of(premium))
        val pinned = id in list
        if (!pinned && list.size >= PinLimits.of(premium)) {
            return PinResult.LimitReached(limitMessage(kind, premium))
        }
        // New pins go to the front and an unpin just removes the id, e.g. [a, b] plus c gives [c,
        // a, b].
        val newList = if (pinned) list - id else listOf(id) + list
        return try {
            when (kind) {
                // merge = true leaves the document's other fields, such as the other pin kind,
                // untouched.
                PinKind.FRIEND -> doc(uid).set(PinnedFriends(newList), merge = true)
                PinKind.CHAT -> doc(uid).set(PinnedChats(newList), merge = true)
            }
            if (pinned) PinResult.Unpinned else PinResult.Pinned
        } catch (_: Exception) {
            PinResult.Failed(L("Sabitleme kaydedilemedi, tekrar dene"))
        }
    }

    private fun limitMessage(kind: PinKind, premium: Boolean): String {
        // The counts in these messages are fixed here (5 and 1) rather than read from PinLimits.
        val n = 5
        return if (premium && kind == PinKind.FRIEND) {
            L("En fazla {0} arkadaş sabitleyebilirsin; önce birini kaldır", n)
        } else if (premium) {
            L("En fazla {0} sohbet sabitleyebilirsin; önce birini kaldır", n)
        } else if (kind == PinKind.FRIEND) {
            L(
                "Ücretsiz hesapta {0} arkadaş sabitlenir. Premium ile {1} arkadaşa kadar sabitle",
                1, n,
            )
        } else {
            L(
                "Ücretsiz hesapta {0} sohbet sabitlenir. Premium ile {1} sohbete kadar sabitle",
                1, n,
            )
        }
    }
}

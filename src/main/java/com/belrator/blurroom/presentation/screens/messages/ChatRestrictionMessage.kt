/*
 * Decides whether the current user may send a message, returning a localized explanation when
 * blocked and null otherwise. The chat ban is checked first and wins over the reporting
 * restriction. The restriction costs a Firestore friendship lookup, which only runs when the other
 * party's id is non-blank.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.i18n.L

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

/**
 * Kısıtlama varsa kullanıcıya gösterilecek açıklamayı döner, yoksa null.
 * Sohbet yasağı mesajı tamamen engeller (sebebiyle birlikte); raporlama kısıtı yalnız
 * karşı taraf arkadaş değilken engeller.
 */
suspend fun chatRestrictionMessage(
    s: Triple<User?, List<Sanction>, String>,
    uid: String
): String? {
    val (me, active, other) = s

    if (Sanctions.inForce(me?.chatBannedUntil)) {
        // Takes the reason from the first active sanction of type "chat"; a blank reason is
        // dropped, so no empty suffix is appended.
        val reason = active.firstOrNull { it.type == "chat" }?.reason
            ?.takeIf { it.isNotBlank() }
        return L("Mesaj yazma yasağın var ({0})", Sanctions.remaining(me?.chatBannedUntil)) +
            (if (reason == null) "" else L(" · Gerekçe: {0}", reason))
    }

    if (Sanctions.inForce(me?.reportedRestrictionUntil) && other.isNotBlank()) {
        // "Arkadaş mı?" sorgusu başarısız olursa mesajı engelleme (fail-open).
        val isFriend = runCatching {
            // The friendship document id is "uid_other", so only that one ordering is looked up.
            Firebase.firestore.collection("friends")
                .document("${uid}_$other").get().exists
        }.getOrDefault(true)
        if (!isFriend) {
            return L("Raporlandın ({0}): bu sürede yalnız arkadaşlarına yazabilirsin", Sanctions.remaining(me?.reportedRestrictionUntil))
        }
    }

    // Also reached when the other id is blank, since the restriction is then skipped.
    return null
}

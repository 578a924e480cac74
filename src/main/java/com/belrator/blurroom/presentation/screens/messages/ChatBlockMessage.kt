/*
 * Turns the current user, their sanctions and a friend id into the text that stops them writing,
 * or null when writing is allowed. An active chat ban is checked first and ends the check. A
 * report restriction blocks only when a friend id is given and no friends document is found for
 * the pair.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.Sanctions
import com.belrator.blurroom.data.model.User

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

import kotlinx.coroutines.CoroutineScope

/**
 *   Yasaklı/raporlu kullanıcının yazma engeli metni; null ⇒ serbest.
 */
internal class ChatBlockMessage : suspend (Triple<User?, List<Sanction>, String>) -> String? {
    private val uid: String
    private val scope: CoroutineScope
    private suspend fun test(t: Triple<User?, List<Sanction>, String>): String? {
      val triple = t
      val me = triple.first
      val sanctions = triple.second
      val friendId = triple.third
      val chatBan = me?.chatBannedUntil
      val reportRestr = me?.reportedRestrictionUntil
      if (Sanctions.inForce(chatBan)) {
          // Only the first sanction of type "chat" supplies the reason, and a blank reason is
          // dropped, so the text then ends at the remaining time.
          val reason = sanctions.firstOrNull { it.type == "chat" }?.reason?.takeIf { it.isNotBlank() }
          return "Mesaj yazma yasağın var (" + Sanctions.remaining(chatBan) +
              ")" + (if (reason == null) "" else " · Gerekçe: $reason")
      }
      if (Sanctions.inForce(reportRestr) && friendId.isNotBlank()) {
          // Raporlu: yalnız arkadaşına yazabilir. Arkadaşlık okunamazsa
          // gönderimi engelleme.
          val friendFs = scope.runCatching {
              // The document id is the user's uid and the friend id joined by an underscore, for
              // example "a_b" for uid a and friend b.
              Firebase.firestore.collection("friends")
                  .document("${uid}_$friendId").get().exists
          }.getOrDefault(true)
          if (!friendFs) return "Raporlandın (" + Sanctions.remaining(reportRestr) +
              "): bu sürede yalnız arkadaşlarına yazabilirsin"
      }
      return null
  }
      override suspend fun invoke(arg1: Triple<User?, List<Sanction>, String>): String? {
          return test(arg1)
    }
  constructor(uid: String, scope: CoroutineScope) {
      this.uid = uid
      this.scope = scope
  }

}

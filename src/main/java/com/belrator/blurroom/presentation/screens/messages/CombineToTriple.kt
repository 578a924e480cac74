/*
 * Packs a user, their sanctions and a friend id into one Triple, in the same order
 * ChatBlockMessage reads them.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.User

internal class CombineToTriple : suspend (User?, List<Sanction>, String) -> Triple<User?, List<Sanction>, String> {
  override suspend operator fun invoke(user: User?, sanctions: List<Sanction>, friendId: String): Triple<User?, List<Sanction>, String> = Triple(user, sanctions, friendId)
}

/*
 * Default transform that ignores the snapshot and keeps each decoded Friend unchanged, so it
 * filters nothing out.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.Friend
import dev.gitlive.firebase.firestore.DocumentSnapshot

object MessageRepositoryGetSentFriendRequestsObserveEachDefault1 : (DocumentSnapshot, Friend) -> Friend? {
    override fun invoke(snapshot: DocumentSnapshot, friend: Friend): Friend? = friend
}

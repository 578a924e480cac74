/*
 * Per-snapshot callback that ignores the snapshot and returns the given value unchanged.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot

object FriendRequestEachObserver : Function2<DocumentSnapshot, Any?, Any?> {
    override fun invoke(snapshot: DocumentSnapshot, value: Any?): Any? {
        return value
    }
}

/*
 * Identity mapping that ignores the snapshot and returns the given value unchanged.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot

internal object UserConversationsObserveEachDefault1 : Function2<DocumentSnapshot, Any?, Any?> {
    override operator fun invoke(snapshot: DocumentSnapshot, value: Any?): Any? {
        return value
    }
}

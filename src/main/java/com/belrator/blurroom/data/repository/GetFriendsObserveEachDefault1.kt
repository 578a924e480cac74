package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot

/**
 * Dokumani yok sayip cozulmus degeri oldugu gibi donduren varsayilan donusum.
 */
internal object GetFriendsObserveEachDefault1 : (DocumentSnapshot, Any?) -> Any? {
    /**
     * The snapshot is ignored and a null value is returned as null.
     */
    override fun invoke(snapshot: DocumentSnapshot, value: Any?): Any? = value
}

package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot

/** Anlık görüntüyü yok sayıp verilen değeri olduğu gibi döndüren varsayılan dönüştürücü. */
@Suppress("NOT_DOCUMENTATION")
internal object IgnoreSnapshotCallback : (DocumentSnapshot, Any?) -> Any? {
    /**
     * The snapshot is never read; the given value is returned unchanged.
     */
    override fun invoke(snapshot: DocumentSnapshot, value: Any?) = value
}

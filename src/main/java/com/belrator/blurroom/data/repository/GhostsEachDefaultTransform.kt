package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot

/** Dönüştürme verilmezse okunan değeri olduğu gibi döndürür. */
object GhostsEachDefaultTransform {
    /**
     * Returns value unchanged and ignores snapshot; null stays null.
     */
    operator fun invoke(snapshot: DocumentSnapshot, value: Any?): Any? = value
}

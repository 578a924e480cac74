package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot

/**
 * Altın geçmişinde işlem satırını olduğu gibi bırakır (`null` dönüşü filtrelenir).
 */
internal object GoldHistoryPassThrough : (DocumentSnapshot, Any?) -> Any? {
    /**
     * The snapshot is ignored. The row is dropped only when the transaction itself is null.
     */
    override fun invoke(snapshot: DocumentSnapshot, transaction: Any?): Any? = transaction
}

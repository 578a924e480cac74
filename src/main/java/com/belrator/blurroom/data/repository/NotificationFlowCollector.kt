/*
 * Sits between a Firestore query listener and a downstream collector. Each snapshot is decoded
 * document by document into AppNotification, then passed to transform with its document. The
 * non-null results are emitted together as one list. Missing documents are skipped, and failed
 * decodes are skipped and logged with the document path.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.AppNotification
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector

/**
 * Ham Firestore snapshot'larını bildirimlere dönüştürür; okunamayan belgeyi atlar.
 */
internal class NotificationFlowCollector<T>(
    private val downstream: FlowCollector<List<T>>,
    private val transform: (DocumentSnapshot, AppNotification) -> T?
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Unchecked cast: any value that is not a QuerySnapshot throws ClassCastException here.
        val snapshot = value as QuerySnapshot
        val result = ArrayList<T>()
        snapshot.documents.forEach { doc ->
            val notification: AppNotification? = if (doc.exists) {
                try {
                    // ESTIMATE reads pending server timestamps as local estimates rather than
                    // null.
                    decode<AppNotification>(
                        doc.encodedData(ServerTimestampBehavior.ESTIMATE),
                        DecodeSettingsImpl.Builder().buildDecodeSettings()
                    )
                } catch (e: Exception) {
                    logFirestore(L("{0} okunamadı", doc.reference.path), e)
                    null
                }
            } else null
            // Dönüşüm null verirse belge listeye eklenmez
            notification?.let { transform(doc, it) }?.let { result.add(it) }
        }
        // An empty list is still emitted when every document is skipped.
        downstream.emit(result)
    }
}

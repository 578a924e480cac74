/*
 * Turns each query snapshot from upstream into a full list of decoded transactions and emits it
 * downstream, so every update replaces the previous list instead of adding to it. Each existing
 * document is decoded with default decode settings and then passed through the transform. A
 * document is dropped if it is missing, fails to decode, or is mapped to null by the transform.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.GoldTransaction
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.QuerySnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector

/**
 * Firestore geçmiş sorgusunun her sonucunda belgeleri çözüp oluşan listeyi aşağı akışa iletir.
 */
internal class GoldHistoryCollector(
    private val downstream: FlowCollector<List<GoldTransaction>>,
    private val transform: (DocumentSnapshot, GoldTransaction) -> GoldTransaction?,
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        val list = value.documents.mapNotNull { snapshot ->
            val tx = if (snapshot.exists) {
                try {
                    // ESTIMATE fills pending server timestamps with a local estimate, so rows that
                    // were just written can still decode.
                    val data = snapshot.encodedData(ServerTimestampBehavior.ESTIMATE)
                    val settings = DecodeSettingsImpl.Builder().buildDecodeSettings()
                    decode(GoldTransaction.serializer(), data, settings)
                } catch (e: Exception) {
                    // A decode failure is logged with the document path and only that row is
                    // skipped, so the rest of the list still emits.
                    logFirestore("${snapshot.reference.path} okunamadı", e)
                    null
                }
            } else {
                null
            }
            tx?.let { transform(snapshot, it) }
        }
        // The list is emitted even when empty, so an empty result clears the list downstream.
        downstream.emit(list)
    }
}

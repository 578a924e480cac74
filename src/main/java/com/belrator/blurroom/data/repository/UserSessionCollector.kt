/*
 * Adapts a stream of document snapshots into user session values for a downstream collector. For
 * each snapshot, a missing document emits null. An existing document is decoded into UserSession
 * with estimated server timestamps and forwarded, cast to T.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.UserSession
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector

// Oturum belgesini [UserSession] olarak yayınlar; belge yoksa null yayınlanır.
class UserSessionCollector<T>(
    private val collector: FlowCollector<T?>,
) : FlowCollector<DocumentSnapshot> {

    /**
     * Okunamayan belge loglanır ve atlanır.
     */
    override suspend fun emit(value: DocumentSnapshot) {
        // Null is emitted rather than skipped, so downstream learns that the document no longer
        // exists.
        if (!value.exists) {
            collector.emit(null)
        } else {
            val raw: UserSession? = if (!value.exists) null else try {
                // Ham veri, sunucu zaman damgaları tahmini değerle alınır
                val encoded = value.encodedData(ServerTimestampBehavior.ESTIMATE)
                // Default decode settings are used here, with no custom serializers module.
                val settings = DecodeSettingsImpl.Builder().buildDecodeSettings()

                decode(UserSession.serializer(), encoded, settings)
            } catch (e: Exception) {
                // The document path goes into the message so the failing document can be
                // identified.
                logFirestore(L("{0} okunamadı", value.reference.path), e)
                null
            }

            // When decoding fails, nothing is emitted for this snapshot, unlike the
            // missing-document case.
            if (raw != null) {
                // This cast is not checked at runtime, so T must accept a UserSession.
                @Suppress("UNCHECKED_CAST")
                collector.emit(raw as T)
            }
        }
    }
}

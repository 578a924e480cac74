/*
 * Turns each snapshot of a user document into an emission downstream. A missing document emits
 * null, and a document that decodes emits the User. A document that fails to decode emits nothing,
 * so the last value downstream stays in place.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.shared.firebase.logFirestore
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector

/**
 * Belge yoksa `null`, okunabiliyorsa [User] yayar; okunamayan belge atlanır.
 */
internal class UserSnapshotCollector(
    private val collector: FlowCollector<User?>,
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        val snapshot = value
        if (!snapshot.exists) {
            // Null means the document is absent, which is kept apart from a decode failure that
            // emits nothing.
            collector.emit(null)
        } else {
            val raw = if (snapshot.exists) {
                try {
                    val data = snapshot.encodedData(ServerTimestampBehavior.ESTIMATE)
                    val settings = DecodeSettingsImpl.Builder().buildDecodeSettings()
                    decode(User.serializer(), data, settings)
                } catch (e: Exception) {
                    // Logged with the document path; returning null here stops the emission below.
                    logFirestore("${snapshot.reference.path} okunamadı", e)
                    null
                }
            } else {
                null
            }
            if (raw != null) {
                collector.emit(raw)
            }
        }
    }
}

/*
 * Reads the until timestamp from each ban document snapshot and forwards its millis value
 * downstream, or null.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.shared.firebase.millis
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.nullable

class PermChatBanCollector<T>(
    private val collector: FlowCollector<Long?>,
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        // `until` alanı yoksa ya da okunamazsa null yayınlanır
        val until = if (!value.exists || !value.contains("until")) null else {
            // runCatching turns any read or decode failure into null, so a malformed field reaches
            // downstream the same way as an absent one.
            runCatching {
                val encoded = value.getEncoded("until", ServerTimestampBehavior.ESTIMATE)
                val settings = DecodeSettingsImpl.Builder().buildDecodeSettings()
                // The nullable serializer lets a stored null decode to null instead of throwing.
                decode(Timestamp.serializer().nullable, encoded, settings)
            }.getOrNull()
        }
        collector.emit(until?.millis)
    }
}

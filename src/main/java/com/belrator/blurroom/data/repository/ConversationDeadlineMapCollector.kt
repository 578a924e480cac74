/*
 * Reads the deadline field from each document snapshot as a nullable Timestamp and forwards
 * exactly one value per snapshot to the downstream collector.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.internal.DecodeSettingsImpl
import dev.gitlive.firebase.internal.buildDecodeSettings
import dev.gitlive.firebase.internal.decode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.nullable

class ConversationDeadlineMapCollector<T>(private val downstream: FlowCollector<Timestamp?>) : FlowCollector<T> {
    public override suspend fun emit(value: T) {
        val snapshot = value as DocumentSnapshot
        // A missing document, or one without a deadline field, skips decoding and emits null.
        var hasDeadline = snapshot.exists && snapshot.contains("deadline")
        var deadline = if (hasDeadline) { runCatching {
            // With ESTIMATE, a pending server timestamp is read as a local estimate; runCatching
            // turns any read or decode failure into null as well.
            var data = snapshot.getEncoded("deadline", ServerTimestampBehavior.ESTIMATE)
            var settings = DecodeSettingsImpl.Builder().buildDecodeSettings()
            var serializer = Timestamp.serializer().nullable
            decode(serializer, data, settings)
        }.getOrNull() } else null
        downstream.emit(deadline)
    }
}

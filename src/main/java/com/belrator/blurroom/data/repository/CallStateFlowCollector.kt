/*
 * Turns each call document snapshot from the source flow into a CallState and passes it
 * downstream, and emits nothing when the document does not exist. Every field is read the same
 * way: check that the field is present, decode its encoded value with a nullable serializer, and
 * turn any decoding failure into null. Mute flags are looked up by participant id, so they rely on
 * callerId and calleeId being decoded first. A missing status or endReason becomes an empty
 * string, while missing timestamps stay null.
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
import kotlinx.serialization.builtins.serializer

/**
 * Maps call document snapshots to [CallRepository.CallState] for [CallRepository.observeCallState],
 * skipping documents that do not exist.
 */
class CallStateFlowCollector<T>(
    private val collector: FlowCollector<CallRepository.CallState>,
) : FlowCollector<Any?> {
   /**
    * The cast throws ClassCastException for any value that is not a DocumentSnapshot, so the
    * source flow must emit only snapshots.
    */
   override suspend fun emit(value: Any?) {
      val snapshot = value as DocumentSnapshot
      val call: CallRepository.CallState? = if (snapshot.exists) {
         val callerId: String? = if (snapshot.exists && snapshot.contains("callerId")) {
            // runCatching makes a field of the wrong type, such as a number stored in callerId,
            // decode to null instead of failing the whole emission.
            runCatching {
               decode(
                  String.serializer().nullable,
                  snapshot.getEncoded("callerId", ServerTimestampBehavior.ESTIMATE),
                  DecodeSettingsImpl.Builder().buildDecodeSettings()
               )
            }.getOrNull()
         } else {
            null
         }

         val calleeId: String? = if (snapshot.exists && snapshot.contains("calleeId")) {
            runCatching {
               decode(
                  String.serializer().nullable,
                  snapshot.getEncoded("calleeId", ServerTimestampBehavior.ESTIMATE),
                  DecodeSettingsImpl.Builder().buildDecodeSettings()
               )
            }.getOrNull()
         } else {
            null
         }

         // Participants whose "micMuted_<id>" field is true
         val micMuted: Set<String> = listOfNotNull(callerId, calleeId).filter { id ->
            val field = "micMuted_$id"
            // Only a stored true counts, so a false, absent or undecodable flag leaves the id out.
            // Example: callerId "a", calleeId null and micMuted_a true give {"a"}, because
            // listOfNotNull drops the null id. If both ids are equal, the set holds one entry.
            val muted: Boolean? = if (snapshot.exists && snapshot.contains(field)) {
               runCatching {
                  decode(
                     Boolean.serializer().nullable,
                     snapshot.getEncoded(field, ServerTimestampBehavior.ESTIMATE),
                     DecodeSettingsImpl.Builder().buildDecodeSettings()
                  )
               }.getOrNull()
            } else {
               null
            }
            muted == true
         }.toSet()

         val status: String? = if (snapshot.exists && snapshot.contains("status")) {
            runCatching {
               decode(
                  String.serializer().nullable,
                  snapshot.getEncoded("status", ServerTimestampBehavior.ESTIMATE),
                  DecodeSettingsImpl.Builder().buildDecodeSettings()
               )
            }.getOrNull()
         } else {
            null
         }

         // With ESTIMATE, a server timestamp that is still pending decodes to a local estimate
         // rather than null.
         val acceptedAt: Timestamp? = if (snapshot.exists && snapshot.contains("acceptedAt")) {
            runCatching {
               decode(
                  Timestamp.serializer().nullable,
                  snapshot.getEncoded("acceptedAt", ServerTimestampBehavior.ESTIMATE),
                  DecodeSettingsImpl.Builder().buildDecodeSettings()
               )
            }.getOrNull()
         } else {
            null
         }
         // A missing or undecodable acceptedAt yields null millis, not a default value.
         val acceptedAtMillis: Long? = acceptedAt?.millis

         val endsAt: Timestamp? = if (snapshot.exists && snapshot.contains("endsAt")) {
            runCatching {
               decode(
                  Timestamp.serializer().nullable,
                  snapshot.getEncoded("endsAt", ServerTimestampBehavior.ESTIMATE),
                  DecodeSettingsImpl.Builder().buildDecodeSettings()
               )
            }.getOrNull()
         } else {
            null
         }
         val endsAtMillis: Long? = endsAt?.millis

         val endReason: String? = if (snapshot.exists && snapshot.contains("endReason")) {
            runCatching {
               decode(
                  String.serializer().nullable,
                  snapshot.getEncoded("endReason", ServerTimestampBehavior.ESTIMATE),
                  DecodeSettingsImpl.Builder().buildDecodeSettings()
               )
            }.getOrNull()
         } else {
            null
         }

         // Argument order is status, mute set, accepted millis, ends millis and end reason.
         CallRepository.CallState(status ?: "", micMuted, acceptedAtMillis, endsAtMillis, endReason ?: "")
      } else {
         null
      }
      // A document that is missing or deleted produces no emission at all, so downstream never
      // receives a null state.
      if (call != null) {
         collector.emit(call)
      }
   }
}

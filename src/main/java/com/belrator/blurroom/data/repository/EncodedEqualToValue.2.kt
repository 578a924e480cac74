package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.isSpecialValue
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.FirebaseListSerializer
import dev.gitlive.firebase.internal.FirebaseMapSerializer
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

/**
 * Encodes the value of the `equalTo` filter used by [CallRepository.getIncomingCallFlow].
 */
class EncodedEqualToValue(
    private val value: Any?,
    private val builder: FilterBuilder,
) : Function0<Any?> {
   @OptIn(InternalSerializationApi::class)
   @Suppress("UNCHECKED_CAST")
   override fun invoke(): Any? {
      // Values that isSpecialValue accepts are returned as they are. Null and ordinary values go
      // through the encoding path below.
      if (value == null || !isSpecialValue(value)) {
         // Encode settings are copied from the filter builder, so the filter value is encoded the
         // same way as the rest of the query.
         val settings = EncodeSettingsImpl.Builder().apply { copyFrom(builder) }.buildEncodeSettings()
         return if (value != null) {
            val encoder = FirebaseEncoderImpl(settings)
            // Falls back to a serializer picked from the runtime type when the String one is unavailable
            val strategy = runCatching { String.serializer() }.getOrElse {
               when (value) {
                  is Map<*, *> -> FirebaseMapSerializer()
                  is List<*> -> FirebaseListSerializer()
                  is Set<*> -> FirebaseListSerializer()
                  else -> value::class.serializer()
               }
            } as SerializationStrategy<Any>

            encoder.encodeSerializableValue(strategy, value)
            // After encodeSerializableValue, the encoded form is read back from the encoder rather
            // than returned by the call.
            encoder.value
         } else {
            // A null filter value stays null and is never encoded.
            null
         }
      } else {
         return value
      }
   }
}

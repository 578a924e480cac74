/*
 * Encodes a single value for an equalTo filter into the form Firestore expects, using the encode
 * settings of the filter builder. Null and Firestore special values are returned unchanged. Any
 * other value goes through the Firebase encoder, and the value that encoder produces is returned.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.isSpecialValue
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.FirebaseListSerializer
import dev.gitlive.firebase.internal.FirebaseMapSerializer
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

/**
 * `equalTo` filtresinde kullanılan değeri Firestore biçimine kodlar.
 */
internal class GoldHistoryEqualValue(
    private val value: Any?,
    private val builder: FilterBuilder,
) : () -> Any? {
    override fun invoke(): Any? {
        return value.let { v ->
            if (v == null || isSpecialValue(v)) {
                v
            } else {
                val settings = EncodeSettingsImpl.Builder().apply {
                    // Copying from the builder encodes the filter value with the same settings as
                    // the rest of the query.
                    copyFrom(builder)
                }.buildEncodeSettings()
                
                val encoder = FirebaseEncoderImpl(settings)
                
                // Önce String serileştiricisi denenir; olmazsa değerin türüne göre seçilir
                @Suppress("UNCHECKED_CAST")
                val serializerOrNull = runCatching {
                    // The type-based choice below is reached only if looking up the String
                    // serializer throws.
                    serializer<String>()
                }.getOrElse {
                    when (v) {
                        is Map<*, *> -> FirebaseMapSerializer()
                        is List<*> -> FirebaseListSerializer()
                        is Set<*> -> FirebaseListSerializer()
                        else -> v::class.serializer()
                    }
                } as SerializationStrategy<Any>
                encoder.encodeSerializableValue(serializerOrNull, v)
                // The encoder collects its result internally, so value is read only after
                // encodeSerializableValue has run.
                encoder.value
            }
        }
    }
}

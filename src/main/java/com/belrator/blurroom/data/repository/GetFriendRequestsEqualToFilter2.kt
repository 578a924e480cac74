/*
 * Does the same encoding as the first equalTo filter for a second compared value: values flagged
 * by isSpecialValue are returned as is, null stays null, and other values are encoded with
 * settings taken from the filter builder.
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
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

/**
 * equalTo filtresinin degerini, ozel Firestore degerleri haric, filtre ayarlariyla kodlar.
 */
@PublishedApi
internal class GetFriendRequestsEqualToFilter2(private val value: Any?, private val builder: FilterBuilder) : () -> Any? {
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Only special values take the else path; null comes in here too and leaves as null
        // without touching an encoder.
        if (value == null || !value.isSpecialValue()) {
            val currentValue = value
            val settingsBuilder = EncodeSettingsImpl.Builder()
            // Settings come from the filter builder, so this value is encoded the way the filter
            // was configured.
            settingsBuilder.copyFrom(builder)
            val settings = settingsBuilder.buildEncodeSettings()
            val encodedValue = if (currentValue != null) {
                // A new encoder is made on every call, so results from separate invocations are
                // kept apart.
                val encoder = FirebaseEncoderImpl(settings)
                // String serializer alinamazsa degerin tipine gore serializer secilir
                val strategy = runCatching { serializer<String>() }.getOrElse {
                    when (currentValue) {
                        is Map<*, *> -> FirebaseMapSerializer()
                        is List<*> -> FirebaseListSerializer()
                        is Set<*> -> FirebaseListSerializer()
                        else -> currentValue::class.serializer()
                    }
                } as SerializationStrategy<Any>
                encoder.encodeSerializableValue(strategy, currentValue)
                // Reading value after encoding returns the Firestore form the encoder has built.
                encoder.value
            } else null
            return encodedValue
        } else
            return value
    }
}

/*
 * Prepares the value of an equalTo filter on a String field for Firestore. It copies the filter
 * builder's encode settings into a new encoder each time it is invoked. Special values and null
 * skip serialization entirely.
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
 * equalTo filtresindeki String değeri Firestore biçimine kodlar.
 */
class StringEqualToValue(
    private val value: Any?,
    private val builder: FilterBuilder,
) : () -> Any? {

    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Special values must reach Firestore untouched, so they return before any encoder is
        // built.
        if (value != null && isSpecialValue(value)) {
            return value
        }

        val encoder = FirebaseEncoderImpl(
            buildEncodeSettings(
                EncodeSettingsImpl.Builder().apply {
                    // Copying from the builder gives this encoder the same settings the filter was
                    // built with.
                    copyFrom(builder)
                },
            ),
        )
        if (value == null) {
            return null
        }
        encoder.encodeSerializableValue(
            runCatching { serializer<String>() }.getOrElse {
                when (value) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> value::class.serializer()
                }
            } as SerializationStrategy<Any>,
            value,
        )
        // The encoded form is read back from the encoder after serialization finishes.
        return encoder.value
    }
}

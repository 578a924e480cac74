/*
 * Encodes a Firestore filter value with the filter builder's encode settings and returns the
 * encoder's output. Null and special Firestore values come back unchanged. Unlike field values,
 * the value's class serializer is tried first.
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
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

internal fun FilterBuilder.encodeFilterValue(value: Any?): Any? {
    // Special Firestore values are passed through without encoding.
    return if (value == null || !value.isSpecialValue) {
        val encodeSettings = buildEncodeSettings(EncodeSettingsImpl.Builder().also {
            it.copyFrom(this)
        })

        value?.let {
            val encoder = FirebaseEncoderImpl(encodeSettings)

            @Suppress("UNCHECKED_CAST")
            val serializationStrategy = runCatching {
                value::class.serializer() as SerializationStrategy<Any>
            }.getOrElse {
                when (value) {
                    is Map<*, *> -> FirebaseMapSerializer() as SerializationStrategy<Any>
                    is List<*>, is Set<*> -> FirebaseListSerializer() as SerializationStrategy<Any>
                    else -> value::class.serializer() as SerializationStrategy<Any>
                }
            }

            encoder.encodeSerializableValue(serializationStrategy, it)
            encoder.value
        }
    } else {
        value
    }
}

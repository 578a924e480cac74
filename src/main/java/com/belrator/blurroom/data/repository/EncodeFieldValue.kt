/*
 * Encodes one field's value for a Firestore update with the DSL's encode settings, then pairs it
 * with the field name through toEncoded. Special Firestore values skip serialization and go
 * through as they are, and null stays null. Any other value is written by a FirebaseEncoderImpl,
 * and the encoder's output becomes the encoded value.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.FieldsAndValuesUpdateDSL
import dev.gitlive.firebase.firestore.internal.FieldAndValue
import dev.gitlive.firebase.firestore.isSpecialValue
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.FirebaseListSerializer
import dev.gitlive.firebase.internal.FirebaseMapSerializer
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

internal fun FieldsAndValuesUpdateDSL.encodeFieldValue(field: String, value: Any?): FieldAndValue {
    // Special Firestore values are passed through without encoding.
    val encoded = if (value != null && value.isSpecialValue) {
        value
    } else {
        // Settings are rebuilt from this DSL on every call, so the encoder follows whatever
        // settings the builder carries.
        val encodeSettings = buildEncodeSettings(EncodeSettingsImpl.Builder().also {
            it.copyFrom(this)
        })

        value?.let {
            val encoder = FirebaseEncoderImpl(encodeSettings)

            @Suppress("UNCHECKED_CAST")
            val serializationStrategy = runCatching {
                require(value is FieldValue)
                FieldValue.serializer() as SerializationStrategy<Any>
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
    }
    return toEncoded(field, encoded)
}

/*
 * Produces the encoded key and value for one field of a Firestore update when it is invoked,
 * encoding the value as a list of strings. The encoder is set up from settings copied from the
 * update DSL, and its output is passed with the key to the DSL's toEncoded. Special values skip
 * encoding.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.FieldsAndValuesUpdateDSL
import dev.gitlive.firebase.firestore.isSpecialValue
import dev.gitlive.firebase.firestore.internal.FieldAndValue
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.FirebaseListSerializer
import dev.gitlive.firebase.internal.FirebaseMapSerializer
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class MoveToActiveRoomStringField(
    private val dsl: FieldsAndValuesUpdateDSL,
    private val key: String,
    private val value: Any?,
) : () -> FieldAndValue {
    override fun invoke(): FieldAndValue {
        val encodeValue = if (value?.isSpecialValue() != true) {
            var settings = buildEncodeSettings(EncodeSettingsImpl.Builder().apply { copyFrom(dsl) })

            // A null value skips the encoder, so toEncoded receives null for the key.
            value?.let { value ->
                val impl = FirebaseEncoderImpl(settings)
                // The serializer is chosen inline. The String list serializer comes first; only if
                // getting it throws is one picked by runtime type, with sets sharing the list
                // serializer.
                impl.encodeSerializableValue(
                    runCatching {
                        @Suppress("UNCHECKED_CAST")
                        (ListSerializer(String.serializer()) as KSerializer<Any>)
                    }.getOrElse {
                        @Suppress("UNCHECKED_CAST")
                        (when (value) {
                            is Map<*, *> -> FirebaseMapSerializer()
                            is List<*> -> FirebaseListSerializer()
                            is Set<*> -> FirebaseListSerializer()
                            else -> value::class.serializer()
                        }) as KSerializer<Any>
                    }, value)
                // This is filled by the encodeSerializableValue call above.
                impl.value
            }
        } else value
        return dsl.toEncoded(key, encodeValue)
    }
}

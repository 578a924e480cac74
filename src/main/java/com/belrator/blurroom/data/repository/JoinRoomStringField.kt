/*
 * Builds one encoded field-and-value pair for a Firestore update when it is invoked, treating the
 * value as a list of strings. A value that is not special is encoded with a String list serializer
 * under settings copied from the DSL. The encoder's result is then passed with the key to the DSL.
 * Special values pass through unchanged, and null stays null.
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
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class JoinRoomStringField(private val dsl: FieldsAndValuesUpdateDSL, private val key: String, private val value: Any?) : () -> FieldAndValue {
    override fun invoke(): FieldAndValue {
        val encodeValue = if (value?.isSpecialValue() != true) {
            var settings = buildEncodeSettings(EncodeSettingsImpl.Builder().apply { copyFrom(dsl) })
            value?.let { value ->
                val impl = FirebaseEncoderImpl(settings)
                // The String list serializer is cast to KSerializer<Any> so that it fits the Any
                // parameter of encodeSerializableValue. For example, listOf("a", "b") is encoded
                // as a list of two strings.
                val serializationStrategy: Result<SerializationStrategy<Any>> = runCatching {
                    @Suppress("UNCHECKED_CAST")
                    (ListSerializer(String.serializer()) as KSerializer<Any>)
                }
                // If getting that serializer throws, the serializer is picked from the value's
                // runtime type instead.
                impl.encodeSerializableValue(serializationStrategy.getOrElse {
                    @Suppress("UNCHECKED_CAST")
                    (when (value) {
                        is Map<*, *> -> FirebaseMapSerializer()
                        is List<*> -> FirebaseListSerializer()
                        is Set<*> -> FirebaseListSerializer()
                        else -> value::class.serializer()
                    } as KSerializer<Any>)
                }, value)
                impl.value
            }
        } else value
        return dsl.toEncoded(key, encodeValue)
    }
}

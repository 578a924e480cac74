/*
 * Encodes one field for a Firestore update when it is invoked, treating the value as a list of
 * strings. The value goes through a FirebaseEncoderImpl built from settings copied from the update
 * DSL. The DSL's toEncoded then pairs the encoder's output with the key. Values that the Firestore
 * layer marks as special are passed on as they are.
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

class MoveToActiveRoomSecondStringField(
    private val dsl: FieldsAndValuesUpdateDSL,
    private val key: String,
    private val value: Any?,
) : () -> FieldAndValue {
    override fun invoke(): FieldAndValue {
        // Null also enters this branch, because null?.isSpecialValue() is null rather than true,
        // and it comes out as null.
        val encodeValue = if (value?.isSpecialValue() != true) {
            var settings = buildEncodeSettings(EncodeSettingsImpl.Builder().apply { copyFrom(dsl) })

            value?.let { value ->
                val impl = FirebaseEncoderImpl(settings)
                // The serializer is held as KSerializer<*> so that either branch fits. The cast to
                // SerializationStrategy<Any> below lets it accept the untyped value.
                val strategy: KSerializer<*> = runCatching {
                    ListSerializer(String.serializer())
                }.getOrElse {
                    when (value) {
                        is Map<*, *> -> FirebaseMapSerializer()
                        is List<*> -> FirebaseListSerializer()
                        is Set<*> -> FirebaseListSerializer()
                        else -> value::class.serializer()
                    }
                }

                @Suppress("UNCHECKED_CAST")
                impl.encodeSerializableValue(strategy as SerializationStrategy<Any>, value)
                impl.value
            }
        } else value
        return dsl.toEncoded(key, encodeValue)
    }
}

/*
 * Builds one encoded field-and-value pair for a Firestore update when it is invoked. It encodes
 * the held value with an Int serializer, using encode settings copied from the update DSL, then
 * passes the key and the encoded result to the DSL. Special values skip encoding, and null stays
 * null.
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
import kotlinx.serialization.builtins.serializer

class JoinRoomIntField(private val dsl: FieldsAndValuesUpdateDSL, private val key: String, private val value: Any?) : () -> FieldAndValue {
    override fun invoke(): FieldAndValue {
        // A null value also takes this branch, because null?.isSpecialValue() is null rather than
        // true; the let below then yields null.
        val encodedValue = if (value?.isSpecialValue() != true) {
            // The settings are copied from the DSL so this encoder uses the same encode options as
            // the update it belongs to.
            var settings = buildEncodeSettings(EncodeSettingsImpl.Builder().apply { copyFrom(dsl) })
            value?.let { value ->
                val impl = FirebaseEncoderImpl(settings)
                val strategyHolder: Result<KSerializer<*>> = runCatching {
                    Int.serializer()
                }
                // The type-based choice runs only if getting the Int serializer throws. Maps and
                // lists get the Firebase collection serializers, sets share the list serializer,
                // and any other value gets its reflected class serializer.
                val strategy: KSerializer<*> = strategyHolder.getOrElse {
                    when (value) {
                        is Map<*, *> -> FirebaseMapSerializer()
                        is List<*> -> FirebaseListSerializer()
                        is Set<*> -> FirebaseListSerializer()
                        else -> value::class.serializer()
                    }
                }
                @Suppress("UNCHECKED_CAST")
                impl.encodeSerializableValue(strategy as SerializationStrategy<Any>, value)
                // This is read only after encodeSerializableValue has filled it.
                impl.value
            }
        } else value
        return dsl.toEncoded(key, encodedValue)
    }
}

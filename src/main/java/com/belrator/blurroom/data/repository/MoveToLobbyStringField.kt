/*
 * Encodes one field of a Firestore update as a list of strings when it is invoked, and passes the
 * key and the encoded value to the update DSL. The constructor value is copied into a local
 * variable. That variable is overwritten with the encoder's output, or left as it is for special
 * values, so a single variable reaches toEncoded on every path.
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

class MoveToLobbyStringField(private val dsl: FieldsAndValuesUpdateDSL, private val key: String, private val value: Any?) : () -> FieldAndValue {
    override fun invoke(): FieldAndValue {
        // The local variable shadows the property, so the encoded form can replace it while the
        // stored value stays unchanged.
        var value = value
        if (value?.isSpecialValue() != true) {

            var settings = buildEncodeSettings(EncodeSettingsImpl.Builder().apply { copyFrom(dsl) })

            // Null stays null here because let is skipped.
            value = value?.let {
                val impl = FirebaseEncoderImpl(settings)
                impl.encodeSerializableValue(
                    kotlin.runCatching {
                        @Suppress("UNCHECKED_CAST")
                        (ListSerializer(String.serializer()) as KSerializer<Any>)
                    }.getOrElse { _ ->
                        @Suppress("UNCHECKED_CAST")
                        (when (it) {
                            is Map<*, *> -> FirebaseMapSerializer()
                            is List<*> -> FirebaseListSerializer()
                            is Set<*> -> FirebaseListSerializer()
                            else -> it::class.serializer()
                        } as KSerializer<Any>)
                    },
                    it
                )
                impl.value
            }
        }
        return dsl.toEncoded(key, value)
    }
}

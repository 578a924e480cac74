/*
 * Produces one Firestore update entry on demand for a Timestamp-typed field. Invoking the function
 * object encodes the stored value with settings taken from the supplied update DSL, then returns
 * the DSL's encoded field-and-value pair.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.FieldsAndValuesUpdateDSL
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.internal.FieldAndValue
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
 * `updateUsername` alan güncellemesi — değeri Timestamp serializer'ıyla (olmazsa türüne uygun
 * serializer ile) Firestore için kodlar; özel değerler (FieldValue vb.) olduğu gibi geçer.
 */
class TimestampFieldValue(
    private val dsl: FieldsAndValuesUpdateDSL,
    private val field: String,
    private val value: Any?,
) : () -> FieldAndValue {
    @OptIn(InternalSerializationApi::class)
    override fun invoke(): FieldAndValue {
        val obj: Any? = value
        // A null value or a special Firestore value bypasses the encoder and is passed to
        // toEncoded as it is.
        val encodedValue = if (obj == null || obj.isSpecialValue()) {
            obj
        } else {
            val encoderBuilder = EncodeSettingsImpl.Builder()
            // The encode settings are taken from the DSL so that this field is encoded the same
            // way as the other fields in that update.
            encoderBuilder.copyFrom(dsl)
            val encoderSettings = encoderBuilder.buildEncodeSettings()
            val encoder = FirebaseEncoderImpl(encoderSettings)
            // The Timestamp serializer is tried first. The when branches map maps, lists and sets
            // to the Firebase collection serializers and anything else to its class serializer.
            val serializer =
                runCatching { Timestamp.serializer() }.getOrNull() ?: when (obj) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> obj::class.serializer()
                }
            @Suppress("UNCHECKED_CAST")
            encoder.encodeSerializableValue(serializer as SerializationStrategy<Any>, obj)
            encoder.value
        }
        return dsl.toEncoded(field, encodedValue) as FieldAndValue
    }
}

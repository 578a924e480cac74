/*
 * Encodes the username field of an update into a FieldAndValue for the Firestore update DSL.
 * Special values skip encoding and null stays null. Any other value is written by String's
 * serializer through an encoder that uses settings copied from the DSL, before dsl.toEncoded
 * attaches the field name.
 */
package com.belrator.blurroom.data.repository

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
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

/** Encodes a string field value for the username update, falling back to a runtime serializer. */
class UpdateUsernameFieldAndValue(
    private val dsl: FieldsAndValuesUpdateDSL,
    private val fieldName: String,
    private val value: Any?
) : () -> FieldAndValue {
    override fun invoke(): FieldAndValue {
        // A plain name such as "alice" is not special, so it is encoded here; a special value
        // skips to the else branch.
        val encodedValue = if (value == null || !isSpecialValue(value)) {
            val settings = EncodeSettingsImpl.Builder().apply { copyFrom(dsl) }.buildEncodeSettings()
            if (value != null) {
                val encoder = FirebaseEncoderImpl(settings)
                encoder.encodeSerializableValue((
                    runCatching { String.serializer() }.getOrElse {
                        when (value) {
                            is kotlin.collections.Map<*, *> -> FirebaseMapSerializer()
                            is kotlin.collections.List<*> -> FirebaseListSerializer()
                            is kotlin.collections.Set<*> -> FirebaseListSerializer()
                            else -> value::class.serializer()
                        }
                    }
                    as SerializationStrategy<Any?>), value)
                // The encoded form is read from the encoder once encoding is done.
                encoder.value
            } else {
                null
            }
        } else {
            value
        }
        // The same field name is paired with whichever of the three results was chosen above.
        return dsl.toEncoded(fieldName, encodedValue)
    }
}

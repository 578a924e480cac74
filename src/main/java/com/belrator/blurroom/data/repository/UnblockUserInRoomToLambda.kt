/*
 * Creates the field-and-value pair used by unblockUserInRoom. Its value is encoded with settings
 * copied from the update DSL, unless it is null or special. The result and the key are combined
 * through the DSL's toEncoded.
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
import kotlinx.serialization.serializer

/** Encodes a field update used by unblockUserInRoom. */
class UnblockUserInRoomToLambda(
    private val dsl: FieldsAndValuesUpdateDSL,
    private val key: String,
    private val value: Any?,
) : () -> FieldAndValue {
    /**
     * The single unchecked cast, from the chosen serializer to SerializationStrategy<Any>, is what
     * this annotation allows.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): FieldAndValue {
        // Special values bypass the encoder entirely, so the library receives the object exactly
        // as given.
        val encodedValue = if (value != null && isSpecialValue(value)) value else {
            val context = EncodeSettingsImpl.Builder().apply { copyFrom(dsl) }.buildEncodeSettings()
            value?.let { notNullValue ->
                FirebaseEncoderImpl(context).run {
                    encodeSerializableValue(
                        runCatching { serializer<List<String>>() }.getOrElse {
                            when (notNullValue) {
                                is Map<*, *> -> FirebaseMapSerializer()
                                is List<*> -> FirebaseListSerializer()
                                is Set<*> -> FirebaseListSerializer()
                                else -> notNullValue::class.serializer()
                            }
                        } as SerializationStrategy<Any>,
                        notNullValue,
                    )
                    // With the encoder as run's receiver, a bare name here is looked up on the
                    // encoder before this class's property.
                    value
                }
            }
        }
        // A null value reaches toEncoded as null, since the let above is skipped.
        return with(dsl) { key.toEncoded(encodedValue) }
    }
}

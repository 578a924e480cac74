/*
 * Defers encoding one field's value for a Firestore field-and-value update until invoked, then
 * pairs the field name with the result through the DSL's toEncoded. Null and isSpecialValue values
 * pass through unchanged, and anything else is encoded with settings copied from the DSL.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.EncodeSettings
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
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

/**
 * Lazily encodes the [value] of [field] for a hide message update, if needed.
 */
internal class HideMessageField(
    private val dsl: FieldsAndValuesUpdateDSL,
    private val field: String,
    private val value: Any?
) : () -> FieldAndValue {
    /**
     * Each call encodes the value again, because no result is kept between invocations.
     */
    override fun invoke(): FieldAndValue = dsl.toEncoded(
        field,
        when {
            // Testing null first lets the else branch call encodeValue on a value known to be
            // non-null.
            value == null || isSpecialValue(value) -> value
            else -> value.encodeValue(dsl)
        }
    )

    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    private fun Any.encodeValue(builder: EncodeSettings.Builder): Any? = FirebaseEncoderImpl(EncodeSettingsImpl.Builder().apply {
        copyFrom(builder)
    }.buildEncodeSettings()).run {
        encodeSerializableValue(
            runCatching { serializer<FieldValue>() }.getOrElse {
                // Used only when the first serializer lookup throws: maps get the Firebase map
                // serializer, lists and sets get the list serializer, and any other value gets its
                // own class's serializer.
                when (this@encodeValue) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*>, is Set<*> -> FirebaseListSerializer()
                    else -> this@encodeValue::class.serializer()
                }
            } as SerializationStrategy<Any>,
            this@encodeValue
        )
        // The result is the encoder's value after encoding, not the receiver itself.
        this.value
    }
}

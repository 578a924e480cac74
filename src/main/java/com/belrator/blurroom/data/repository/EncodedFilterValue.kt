/*
 * Builds the encoded form of a filter value on each call, using encode settings copied from the
 * given FilterBuilder. Special values pass through unchanged and null stays null. Anything else is
 * encoded by FirebaseEncoderImpl with a serializer chosen from the value's runtime type.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.isSpecialValue
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.FirebaseListSerializer
import dev.gitlive.firebase.internal.FirebaseMapSerializer
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

class EncodedFilterValue(
    private val value: Any?,
    private val builder: FilterBuilder,
) : () -> Any? {
    @OptIn(InternalSerializationApi::class)
    override fun invoke(): Any? {
        // Values the library marks as special are returned before any settings are built or any
        // encoding runs.
        if (value != null && value.isSpecialValue()) {
            return value
        }
        val settings = EncodeSettingsImpl.Builder().apply { copyFrom(builder) }.buildEncodeSettings()
        return if (value != null) {
            val encoder = FirebaseEncoderImpl(settings)
            // Falls back to a type-based serializer when the value is not a String
            @Suppress("UNCHECKED_CAST")
            val serializer = runCatching {
                // check throws for any value that is not a String, and runCatching turns that
                // exception into the getOrElse branch.
                check(value is String)
                String.serializer() as SerializationStrategy<Any>
            }
                .getOrElse {
                    // Maps and lists get the library's untyped serializers, and sets reuse the
                    // list serializer. Any other class must have a registered serializer, or
                    // value::class.serializer() throws.
                    when (value) {
                        is Map<*, *> -> FirebaseMapSerializer()
                        is List<*> -> FirebaseListSerializer()
                        is Set<*> -> FirebaseListSerializer()
                        else -> value::class.serializer()
                    } as SerializationStrategy<Any>
                }
            encoder.encodeSerializableValue(serializer, value)
            // The result is read from the encoder's value after encodeSerializableValue has filled
            // it.
            encoder.value
        } else {
            null
        }
    }
}

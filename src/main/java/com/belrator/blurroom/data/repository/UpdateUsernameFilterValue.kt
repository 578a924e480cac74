/*
 * Encodes the value of a username query filter the same way the field updates are encoded, but
 * returns the bare value instead of a FieldAndValue. Settings come from the FilterBuilder, special
 * values are returned as is, null stays null, and other values are written by String's serializer.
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
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

/** Encodes a string filter value for the username query; special values pass through unchanged. */
class UpdateUsernameFilterValue(private val value: Any?, private val builder: FilterBuilder) : () -> Any? {
    /**
     * The whole if expression is the result, so the caller gets the encoder's value, null, or the
     * untouched special value.
     */
    override fun invoke(): Any? = if (value == null || !isSpecialValue(value)) {
        val settings = EncodeSettingsImpl.Builder().apply { copyFrom(builder) }.buildEncodeSettings()
        if (value != null) {
            val encoder = FirebaseEncoderImpl(settings)
            encoder.encodeSerializableValue((
                runCatching { String.serializer() }.getOrElse {
                    // Sets fall under the list serializer, so they encode like lists.
                    when (value) {
                        is kotlin.collections.Map<*, *> -> FirebaseMapSerializer()
                        is kotlin.collections.List<*> -> FirebaseListSerializer()
                        is kotlin.collections.Set<*> -> FirebaseListSerializer()
                        else -> value::class.serializer()
                    }
                }
                as SerializationStrategy<Any?>), value)
            encoder.value
        } else {
            null
        }
    } else {
        value
    }
}

/*
 * Turns the value of an equalTo filter into the form Firestore receives, using the encode settings
 * of the given filter builder. The instance is a zero-argument function, so encoding happens only
 * when it is invoked, and each call builds its own encoder.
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
import kotlinx.serialization.serializer

/** equalTo filtresindeki Boolean değeri Firestore biçimine kodlar. */
class BooleanEqualToValue(
    private val value: Any?,
    private val builder: FilterBuilder,
) : () -> Any? {

    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Special values pass through unchanged, before any encoder is built.
        if (value != null && isSpecialValue(value)) return value

        val encoder = FirebaseEncoderImpl(
            buildEncodeSettings(EncodeSettingsImpl.Builder().apply { copyFrom(builder) }),
        )
        if (value == null) return null
        // The Boolean serializer is tried first. Only if that lookup throws does the fallback pick
        // a map serializer, a list serializer (sets included) or the serializer of the runtime
        // class.
        encoder.encodeSerializableValue(
            runCatching { serializer<Boolean>() }.getOrElse {
                when (value) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> value::class.serializer()
                }
            } as SerializationStrategy<Any>,
            value,
        )
        // The result is whatever the encoder wrote for the value.
        return encoder.value
    }
}

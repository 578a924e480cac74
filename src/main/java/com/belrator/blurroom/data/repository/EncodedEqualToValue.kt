/*
 * Produces the value that a Firestore equality filter compares against, encoded with the filter
 * builder's settings. Each call to invoke encodes the value again, returns special values
 * unchanged and returns null for a null value.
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
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

class EncodedEqualToValue(
    private val value: Any?,
    private val builder: FilterBuilder
) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    @OptIn(InternalSerializationApi::class)
    override fun invoke(): Any? {
        // Special Firestore values are passed through before any encoding settings are built.
        if (value != null && isSpecialValue(value)) return value
        // Settings are copied from the builder so the value is encoded the same way as the rest of
        // that filter.
        val settings = EncodeSettingsImpl.Builder().apply { copyFrom(builder) }.buildEncodeSettings()
        return value?.let { v ->
            val encoder = FirebaseEncoderImpl(settings)
            // The serializer is looked up from the runtime class first. If that lookup throws,
            // maps get Firebase's map serializer and both lists and sets get the list serializer,
            // so a set is encoded as a list.
            encoder.encodeSerializableValue(
                runCatching<KSerializer<*>> { v::class.serializer() }
                    .getOrElse { fallbackSerializer(v) } as SerializationStrategy<Any>,
                v
            )
            // The encoder holds the encoded form once serialization finishes, and that form is the
            // result.
            encoder.value
        }
    }

    // Used when no static serializer is available for the value.
    @OptIn(InternalSerializationApi::class)
    private fun fallbackSerializer(value: Any): KSerializer<*> = when (value) {
        is Map<*, *> -> FirebaseMapSerializer()
        is List<*> -> FirebaseListSerializer()
        is Set<*> -> FirebaseListSerializer()
        else -> value::class.serializer()
    }
}

/*
 * Encodes a single value for an equality filter in a Firestore query. The constructor captures the
 * raw value and the FilterBuilder, and invoke, which takes no arguments, returns the encoded form.
 * Special values pass through unchanged, and null stays null. Any other value is encoded by a
 * FirebaseEncoderImpl that uses the builder's encode settings.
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

internal class UnreadMessageIdsEqualTo1(
    val value0: Any?,
    val filterBuilder: FilterBuilder
) : Function0<Any?> {
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(): Any? {
        val value = value0
        val filterBuilder = filterBuilder
        // Values that the library reports as special are returned at once, without building
        // settings or encoding.
        if (value != null && value.isSpecialValue()) {
            return value
        }
        // The encode settings are copied from filterBuilder, so this value is encoded under the
        // same configuration as the builder.
        val settings = EncodeSettingsImpl.Builder().apply {
            copyFrom(filterBuilder)
        }.buildEncodeSettings()
        return if (value != null) {
            FirebaseEncoderImpl(settings)
                .apply { runCatching { String.serializer() }
                    .getOrElse {
                        // The serializer is picked by the value's runtime type only if obtaining
                        // String.serializer() throws.
                        when (value) {
                            is Map<*, *> -> FirebaseMapSerializer()
                            is List<*> -> FirebaseListSerializer()
                            is Set<*> -> FirebaseListSerializer()
                            else -> value::class.serializer()
                        }
                    }
                    .let { serializer -> encodeSerializableValue(serializer as SerializationStrategy<Any>, value) } }
                .value
        } else {
            null
        }
    }
}

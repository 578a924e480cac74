/*
 * Encodes the value of an equalTo filter for Firestore, using encode settings copied from the
 * supplied filter builder. The work is deferred until the instance is invoked as a function, and
 * no encoder is reused between invocations.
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

/** equalTo filtresindeki Int değeri Firestore biçimine kodlar. */
class IntEqualToValue(
    private val value: Any?,
    private val builder: FilterBuilder,
) : () -> Any? {

    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Special values are returned as they are, without encoding.
        if (value != null && isSpecialValue(value)) return value

        val encoder = FirebaseEncoderImpl(
            buildEncodeSettings(EncodeSettingsImpl.Builder().apply { copyFrom(builder) }),
        )
        // A null value yields null, and the encoder built just above goes unused in that case.
        if (value == null) return null
        // The Int serializer is looked up first. The when branch runs only if that lookup fails,
        // choosing by the value's runtime shape, with sets encoded like lists.
        encoder.encodeSerializableValue(
            runCatching { serializer<Int>() }.getOrElse {
                when (value) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> value::class.serializer()
                }
            } as SerializationStrategy<Any>,
            value,
        )
        return encoder.value
    }
}

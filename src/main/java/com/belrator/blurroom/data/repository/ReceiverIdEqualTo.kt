package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.EncodeSettings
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

/**
 * @property value Value that will be compared to [Message.receiverId]'s.
 * @property builder Filter builder whose encode settings are used.
 */
internal class ReceiverIdEqualTo(
    private val value: Any?,
    private val builder: FilterBuilder
) : () -> Any? {
    /**
     * Returns the encoded [value]. This being lazily initiated limits the time
     * of encoding to only after the [where] function is called.
     */
    override fun invoke(): Any? = when {
        // Null and special values are returned unencoded.
        value == null || isSpecialValue(value) -> value
        else -> value.encodeValue(builder)
    }

    /**
     * Encodes with a fresh copy of the builder's settings, so the builder itself is not changed.
     */
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    private fun Any.encodeValue(builder: EncodeSettings.Builder): Any? = FirebaseEncoderImpl(EncodeSettingsImpl.Builder().apply {
        copyFrom(builder)
    }.buildEncodeSettings()).run {
        // The fallback picks a serializer by runtime type only if the String serializer lookup
        // throws: Firebase serializers for maps and lists or sets, the class serializer otherwise.
        encodeSerializableValue(
            runCatching { serializer<String>() }.getOrElse {
                when (this@encodeValue) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*>, is Set<*> -> FirebaseListSerializer()
                    else -> this@encodeValue::class.serializer()
                }
            } as SerializationStrategy<Any>,
            this@encodeValue
        )
        // Inside run this is the encoder, so this returns its encoded output, not the class's
        // value property.
        this.value
    }
}

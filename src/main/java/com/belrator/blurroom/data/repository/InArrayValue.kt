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
 * @property value Values that will be queried.
 * @property builder Filter builder whose encode settings are used.
 */
internal class InArrayValue(
    private val value: Any?,
    private val builder: FilterBuilder,
) : () -> Any {

    /**
     * Returns the encoded [value], which must not be null. This being lazily
     * initiated limits the time of encoding to only after the [where] function
     * is called.
     */
    override fun invoke(): Any = when {
        // A null value, or a null encoding result, makes the cast to Any throw.
        value == null || isSpecialValue(value) -> value
        else -> value.encodeValue(builder)
    } as Any

    /**
     * Encodes with a fresh copy of the builder's settings, so the builder is not changed.
     */
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    private fun Any.encodeValue(builder: EncodeSettings.Builder): Any? = FirebaseEncoderImpl(
        EncodeSettingsImpl.Builder().apply {
            copyFrom(builder)
        }.buildEncodeSettings()
    ).run {
        // The type-based choice only applies if the String serializer lookup throws.
        val serializer = runCatching { serializer<String>() }.getOrElse {
            when (this@encodeValue) {
                is Map<*, *> -> FirebaseMapSerializer()
                is List<*>, is Set<*> -> FirebaseListSerializer()
                else -> this@encodeValue::class.serializer()
            }
        } as SerializationStrategy<Any>
        encodeSerializableValue(serializer, this@encodeValue)
        // Inside run this is the encoder, so this returns the encoded result, not the class's
        // value property.
        this.value
    }
}

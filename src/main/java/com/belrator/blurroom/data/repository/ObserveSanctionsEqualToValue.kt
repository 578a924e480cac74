/*
 * Produces the comparison value for an equality filter. Firestore special values are returned
 * unchanged, other non-null values are encoded with the filter builder's settings, and null stays
 * null.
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
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

class ObserveSanctionsEqualToValue(
    private val value: Any?,
    private val builder: FilterBuilder,
) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        val value = value
        // Special Firestore values are passed through without encoding
        return if (value != null && value.isSpecialValue()) {
            value
        } else {
            // Settings are copied from the builder on every call, so encoding follows whatever
            // options that builder holds at that time.
            val settings = EncodeSettingsImpl.Builder().apply { copyFrom(builder) }.buildEncodeSettings()
            // A null value skips the encoder entirely, and the call returns null.
            value?.let {
                // The encoder writes its output into its own value property, which is read back
                // once encoding is done and becomes the result.
                FirebaseEncoderImpl(settings).apply {
                    encodeSerializableValue(
                        runCatching { serializer<String>() as KSerializer<Any> }.getOrElse {
                            when (value) {
                                is Map<*, *> -> FirebaseMapSerializer() as KSerializer<Any>
                                is List<*> -> FirebaseListSerializer() as KSerializer<Any>
                                is Set<*> -> FirebaseListSerializer() as KSerializer<Any>
                                else -> value::class.serializer() as KSerializer<Any>
                            }
                        },
                        value,
                    )
                }.value
            }
        }
    }
}

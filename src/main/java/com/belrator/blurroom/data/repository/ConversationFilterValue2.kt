/*
 * Defers encoding of one filter value until invoked, then returns it in the form produced with the
 * FilterBuilder's own encode settings, so it matches the filter it belongs to.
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
import kotlinx.serialization.serializer

class ConversationFilterValue2(private val value: Any?, private val builder: FilterBuilder) : Function0<Any?> {
    override fun invoke(): Any? {
        // Values the library reports as special are returned as they are, without encoding.
        if (value != null && value.isSpecialValue()) return value
        val settingsBuilder = EncodeSettingsImpl.Builder()
        settingsBuilder.copyFrom(builder)
        val settings = settingsBuilder.buildEncodeSettings()
        return if (value != null) {
            val encoder = FirebaseEncoderImpl(settings)
            @Suppress("UNCHECKED_CAST")
            val serializer = runCatching { serializer<String>() as SerializationStrategy<Any> }.getOrElse {
                when (value) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> value::class.serializer()
                } as SerializationStrategy<Any>
            }
            encoder.encodeSerializableValue(serializer, value)
            // The result is what the encoder holds after encoding; a null value skips the encoder
            // and yields null.
            encoder.value
        }
        else null
    }
}

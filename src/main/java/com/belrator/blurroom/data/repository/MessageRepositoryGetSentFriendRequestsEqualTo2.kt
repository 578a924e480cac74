/*
 * Wraps a filter value in a callable that yields what an equality filter sends to Firestore.
 * Special values come back untouched and null stays null. Everything else is encoded with the
 * filter builder's settings.
 */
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
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

class MessageRepositoryGetSentFriendRequestsEqualTo2(private val value: Any?, private val filterBuilder: FilterBuilder) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = if (value != null && isSpecialValue(value)) {
        value
    } else {
        val settingsBuilder: EncodeSettings.Builder = EncodeSettingsImpl.Builder()
        // The settings builder takes its configuration from filterBuilder before the final
        // settings are built.
        settingsBuilder.copyFrom(filterBuilder)
        val encodeSettings = settingsBuilder.buildEncodeSettings()
        if (value != null) {
            val encoder = FirebaseEncoderImpl(encodeSettings)
            // Falls back to a collection or class serializer when the String serializer cannot be resolved
            val strategy = runCatching { serializer<String>() }.getOrElse {
                // The choice by runtime type happens only when resolving the String serializer
                // throws.
                when (value) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> value::class.serializer()
                }
            } as SerializationStrategy<Any>
            encoder.encodeSerializableValue(strategy, value)
            // The encoded form is read from encoder.value, which encodeSerializableValue fills.
            encoder.value
        } else {
            // Without a value there is nothing to encode, so null is returned.
            null
        }
    }
}

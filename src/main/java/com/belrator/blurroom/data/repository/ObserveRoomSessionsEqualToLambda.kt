/*
 * Prepares the value for an equalTo query filter, using the encode settings copied from the filter
 * builder. Special values come back unchanged, null stays null, and any other value goes through a
 * Firebase encoder before it is returned.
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

/** Encodes the value of the `equalTo` filter used by observeRoomSessions. */
class ObserveRoomSessionsEqualToLambda(
    private val value: Any?,
    private val builder: FilterBuilder,
) : () -> Any? {
    /**
     * The suppression covers casting the chosen serializer to SerializationStrategy<Any>, so one
     * encode call can take a value of any type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        if (value != null && isSpecialValue(value)) return value
        val context =
            EncodeSettingsImpl.Builder().apply { copyFrom(builder) }.buildEncodeSettings()
        return value?.let { notNullValue ->
            FirebaseEncoderImpl(context).run {
                encodeSerializableValue(
                    runCatching { serializer<String>() }.getOrElse {
                        when (notNullValue) {
                            is Map<*, *> -> FirebaseMapSerializer()
                            is List<*> -> FirebaseListSerializer()
                            is Set<*> -> FirebaseListSerializer()
                            else -> notNullValue::class.serializer()
                        }
                    } as SerializationStrategy<Any>,
                    notNullValue,
                )
                // Inside run, a bare name resolves against the encoder receiver before this class,
                // so this yields the encoder's value if it declares one.
                value
            }
        }
    }
}

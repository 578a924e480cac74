/*
 * Produces the encoded form of one equality filter value for a Firestore query. Special values are
 * returned as given, null stays null, and anything else goes through the library encoder using
 * settings copied from the filter builder.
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
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

@PublishedApi
internal class GetFriendsOnceEqualTo1(private val value: Any?, private val filterBuilder: FilterBuilder) : () -> Any? {

            @OptIn(InternalSerializationApi::class)
            override fun invoke(): Any? {
                 // Values the library flags as special are returned before any encoding settings
                 // are built.
                 if(value != null && isSpecialValue(value)) return value

                // The cast throws ClassCastException if the filter builder does not also implement
                // EncodeSettings.Builder.
                return EncodeSettingsImpl.Builder()
                    .apply { copyFrom(filterBuilder as EncodeSettings.Builder) }
                    .buildEncodeSettings()
                    .let { settings ->
                        if (value == null) return null
                        // Only non-null values get here, because a null value returns null once
                        // the settings exist.
                        val encoder = FirebaseEncoderImpl(settings)
                        // Önce String serileştiricisi denenir; alınamazsa değerin türüne göre seçilir.
                        val strategy = runCatching<KSerializer<*>> { serializer<String>() }.getOrElse {
                            // In the fallback, a Set is encoded with the list serializer just like
                            // a List, and other types use the serializer found from their class.
                            when (value) {
                                is Map<*, *> -> FirebaseMapSerializer()
                                is List<*> -> FirebaseListSerializer()
                                is Set<*> -> FirebaseListSerializer()
                                else -> value::class.serializer()
                            }
                        }
                        @Suppress("UNCHECKED_CAST")
                        encoder.encodeSerializableValue(strategy as SerializationStrategy<Any>, value)
                        // The result is the encoder's accumulated value, not the input.
                        encoder.value
                    }
            }
        }

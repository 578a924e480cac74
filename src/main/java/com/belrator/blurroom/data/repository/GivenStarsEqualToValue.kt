/*
 * Builds a deferred encoder for a Firestore filter value: the returned function, when called,
 * yields the value in the form the query filter expects.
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

@OptIn(InternalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
fun filterValue(filterValue: Any?, builder: FilterBuilder): () -> Any? = {
    when {
        // Null, and any value that isSpecialValue accepts, is returned unchanged without creating
        // an encoder.
        filterValue == null || filterValue.isSpecialValue() -> filterValue
        else -> FirebaseEncoderImpl(
            EncodeSettingsImpl.Builder().apply { copyFrom(builder) }.buildEncodeSettings()
        ).run {
            encodeSerializableValue(
                runCatching<KSerializer<*>> { String.serializer() }
                    .getOrElse {
                        when (filterValue) {
                            is Map<*, *> -> FirebaseMapSerializer()
                            is List<*> -> FirebaseListSerializer()
                            is Set<*> -> FirebaseListSerializer()
                            else -> filterValue::class.serializer()
                        }
                    } as SerializationStrategy<Any>,
                filterValue
            )
            // After encoding, the encoder's value holds the result, and run makes it the lambda's
            // return value.
            value
        }
    }
}

/*
 * Turns a filter value into the form the Firestore encoder produces, using the encode settings
 * held by a FilterBuilder. The work runs only when invoke is called: special values pass through
 * unchanged, null stays null, and any other value is serialized through a FirebaseEncoderImpl
 * whose value is returned.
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
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

/** `equalTo` süzgeç değerini [FilterBuilder] ayarlarıyla Firestore'a uygun biçime kodlar.
 *  Özel değerler olduğu gibi, null ise null döner. */
class FilterValueEncoder(private val value: Any?, private val builder: FilterBuilder) : Function0<Any?> {
    override fun invoke(): Any? {
        // Special values return before any settings are built, so they never reach a serializer.
        if (value != null && isSpecialValue(value))
            return value

        // This local builder shadows the constructor's builder field, which is why the next line
        // reaches the field as this.builder.
        val builder = EncodeSettingsImpl.Builder()
        builder.copyFrom(this.builder)
        val settings = builder.buildEncodeSettings()

        if (value == null)
            return null

        // A new encoder is made on each call, so no state carries over between invocations.
        val encoder = FirebaseEncoderImpl(settings)
        // Statik serileştirici alınamazsa değerin türüne göre dinamik olanı seçilir
        val serializer: KSerializer<*> = runCatching { serializer<Boolean>() }.getOrNull()
            ?: when (value) {
                is Map<*, *> -> FirebaseMapSerializer()
                is List<*> -> FirebaseListSerializer()
                is Set<*> -> FirebaseListSerializer()
                else -> value::class.serializer()
            }
        // The cast is needed because the chosen serializer is star-projected.
        @Suppress("UNCHECKED_CAST")
        encoder.encodeSerializableValue(serializer as SerializationStrategy<Any>, value)
        // The encoder's value can only be read after encodeSerializableValue has run.
        return encoder.value
    }
}

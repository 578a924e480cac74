package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.FieldsAndValuesUpdateDSL
import dev.gitlive.firebase.firestore.internal.FieldAndValue
import dev.gitlive.firebase.firestore.isSpecialValue
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.FirebaseListSerializer
import dev.gitlive.firebase.internal.FirebaseMapSerializer
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

/**
 * `UserRepository.blockUser` içindeki güncellemede alan adını, Firestore'a uygun biçimde kodlanmış değerle eşleştirir.
 */
internal class BlockUserEncodedValue(
    private val dsl: FieldsAndValuesUpdateDSL,
    private val key: String,
    private val value: Any?,
) : () -> FieldAndValue {
    /**
     * Null and special values reach the update unchanged; only other values go through the
     * Firestore encoder.
     */
    override fun invoke(): FieldAndValue {
        // Özel değerler ve null olduğu gibi bırakılır; diğer değerler Firestore biçimine kodlanır.
        val encoded = if (value == null || isSpecialValue(value)) {
            value
        } else {
            val settings = EncodeSettingsImpl.Builder().apply {
                // Copies the DSL's encode settings so this value is encoded the same way as the
                // rest of the update.
                copyFrom(dsl)
            }.buildEncodeSettings()
            
            // Firebase kütüphanesinin kendi encoder'ını kullanarak değeri serileştir
            val encoder = FirebaseEncoderImpl(settings)
            
            // Önce List<String> serileştiricisi denenir; olmazsa değerin türüne göre seçilir
            val serializerOrNull = runCatching {
                // This lookup does not depend on the value's type, so the fallback below runs only
                // if it throws. The value is encoded as a list of strings.
                serializer<List<String>>()
            }.getOrElse {
                when (value) {
                    is Map<*, *> -> FirebaseMapSerializer()
                    is List<*> -> FirebaseListSerializer()
                    is Set<*> -> FirebaseListSerializer()
                    else -> value::class.serializer()
                }
            }
            
            @Suppress("UNCHECKED_CAST")
            encoder.encodeSerializableValue(serializerOrNull as SerializationStrategy<Any>, value)
            // After encoding, the Firestore-ready form is read back from the encoder.
            encoder.value
        }
        
        // Sonuç, Firebase'in "update" fonksiyonuna verilebilecek alan ve değer eşleşmesi olarak döndürülüyor.
        return dsl.toEncoded(key, encoded)
    }
}

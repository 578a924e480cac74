package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.shared.firebase.getMillis
import com.belrator.blurroom.shared.format.nowMillis

import dev.gitlive.firebase.firestore.Timestamp

/** Kullanıcının bir ceza kaydının istemci görünümü. */
data class MySanction(
    val type: String,         // account | chat | video | voice | device | reported
    val reason: String,
    val until: Timestamp?,
    val permanent: Boolean,
    val auto: Boolean,        // true → otomatik yaptırım: itiraz edilemez
) {
    /**
     * Unknown types show the raw type string. In appealable, a null until counts as 0, so a
     * non-permanent one without an end is never appealable; 30 hours left qualifies, 20 does not.
     */
    val label: String
        get() = when (type) {
            "account" -> "Hesap askısı"
            "chat" -> "Mesaj yasağı"
            "video" -> "Görüntü yasağı"
            "voice" -> "Ses kısıtlaması"
            "device" -> "Cihaz engeli"
            "reported" -> "Raporlandı · odalarda yalnız dinleyici"
            else -> type
        }

    /**
     * Otomatik yaptırım değilse ve kalıcıysa ya da 24 saatten fazla kaldıysa itiraz edilebilir.
     */
    val appealable: Boolean
        get() = !auto && (permanent || ((until?.getMillis() ?: 0L) - nowMillis()) > 24L * 3600 * 1000)
}

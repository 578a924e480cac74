package com.belrator.blurroom.shared.admin

import kotlinx.serialization.Serializable

/**
 * Bir cihaz erişim kaydı.
 * Alanlar doldurulmadan gönderilebilir: hepsi opsiyonel, boşsa varsayılan ("" / 0).
 */
@Serializable
data class AccessEntry(
    val at: Long = 0,
    val ip: String = "",
    val city: String = "",
    val region: String = "",
    val country: String = "",
    val isp: String = "",
    /** "wifi" | "cellular" | "ethernet" | "vpn" | "none" | "" */
    val network: String = "",
    /** Şebeke operatörü. */
    val carrier: String = "",
    /** Cihaz modeli — örn. "Pixel 8". */
    val model: String = "",
    /** İşletim sistemi sürümü — örn. "14". */
    val osVersion: String = "",
    /** Uygulama sürüm kodu. */
    val appVersion: Int = 0,
    val deviceHash: String = "",
) {
    /** "Kayseri, Kayseri, TR" — boş parçaları atlar. */
    val place: String
        get() = listOf(city, region, country)
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(", ")

    /** Türkçe ağ etiketi; "" → "Bilinmiyor", tanınmayan değer aynen döner. */
    val networkLabel: String
        get() = when (network) {
            "wifi" -> "Wi-Fi"
            "cellular" -> "Mobil veri"
            "ethernet" -> "Kablolu"
            "vpn" -> "VPN"
            "none" -> "Bağlantı yok"
            "" -> "Bilinmiyor"
            else -> network
        }
}

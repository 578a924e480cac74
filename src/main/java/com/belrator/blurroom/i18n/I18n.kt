package com.belrator.blurroom.i18n

/**
 * Merkezi çeviri fonksiyonları. Tüm arayüz metinleri bunların içinden geçer; dil İngilizce değilse
 * kaynak metinler (Türkçe) olduğu gibi döner.
 */
fun L(text: String): String = if (AppLanguage.code == "en") En.translate(text) else text

/**
 * `{0}`, `{1}`... yer tutuculu şablonlar için: [text] çevrilir, sonra [args] manuel doldurulur.
 */
fun L(text: String, vararg args: Any?): String = fill(L(text), args)

/** Nullable değerleri güvenli çevirir: null için boş döner. */
fun Lx(text: String?): String = if (text != null) L(text) else ""

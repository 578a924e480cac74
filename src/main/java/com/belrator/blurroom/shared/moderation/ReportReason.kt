/*
 * Pairs each report reason's stored wire string with Turkish display text, passing it through L on
 * every read rather than keeping a translated copy.
 */
package com.belrator.blurroom.shared.moderation

import com.belrator.blurroom.i18n.L

/**
 * Şikâyet nedenleri; `wire` kayıtlı değer, `label` görünen metin.
 */
enum class ReportReason(val wire: String, private val labelTr: String) {
    HARASSMENT("harassment", "Hakaret veya taciz"),
    SEXUAL("sexual", "Cinsel içerik"),
    HATE("hate", "Nefret söylemi"),
    SCAM("scam", "Dolandırıcılık"),
    SPAM("spam", "Spam veya reklam"),
    OTHER("other", "Diğer");

    val label: String get() = L(labelTr)

    companion object {
        // Unknown or empty wire values never throw; they give the translated placeholder instead.
        fun labelOf(wire: String): String =
            entries.firstOrNull { it.wire == wire }?.label ?: L("Belirtilmemiş")
    }
}

/*
 * Pairs each verdict's stored wire string with Turkish label and hint text, and both getters pass
 * through L on every read.
 */
package com.belrator.blurroom.shared.moderation

import com.belrator.blurroom.i18n.L

/**
 * Şikâyet kararı; `wire` kayıtlı değer, `label` ve `hint` görünen metin.
 */
enum class ReportVerdict(
    val wire: String,
    private val labelTr: String,
    private val hintTr: String,
) {
    UPHELD("upheld", "Haklı", "Kural ihlali kanıtla görüldü"),
    INSUFFICIENT("insufficient", "Kanıt yetersiz", "İhlal görülemedi ama şikâyet makul"),
    REJECTED("rejected", "Haksız", "İhlal yok, iyi niyetli yanlış anlama"),
    MALICIOUS("malicious", "Bilerek asılsız", "Kasıtlı, ör. toplu ya da intikam şikâyeti");

    val label: String get() = L(labelTr)
    val hint: String get() = L(hintTr)

    companion object {
        // Returns null for an unrecognised wire value, so callers must handle a missing verdict
        // themselves, unlike ReportReason.labelOf, which always returns text.
        fun of(wire: String): ReportVerdict? = entries.firstOrNull { it.wire == wire }
    }
}

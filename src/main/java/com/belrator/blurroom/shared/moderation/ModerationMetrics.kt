package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

/**
 * Bir takvim ayının denetim istatistikleri.
 */
@Serializable
data class ModerationMetrics(
    val month: String = "",
    // A) bu ayda gönderilen ham bildirimler
    val reports: Long = 0,
    // B) sayıma dahil edilen bildirimler
    val reportsCounted: Long = 0,
    // C) bu ayda uygulanan otomatik kısıtlamalar
    val autoRestrictions: Long = 0,
    // otomatik kısıtlamalar içindeki tekrarlar
    val autoRepeat: Long = 0,
    // D) geçersiz sayılan otomatik kısıtlamalar
    val autoOverturned: Long = 0,
    // E) incelemeyi bekleyen otomatik kısıtlamalar
    val autoNeedsReview: Long = 0,
    // ayın kararları
    val upheld: Long = 0,
    val insufficient: Long = 0,
    val rejected: Long = 0,
    val malicious: Long = 0,
    // itirazlar
    val appeals: Long = 0,
    val appealsAccepted: Long = 0,
    val appealsRejected: Long = 0,
    // yönetici başına karar dökümü
    val admins: List<AdminVerdictRow> = emptyList(),
) {
    /**
     * Returns null when whole is zero or negative, so a month with no restrictions, verdicts or
     * appeals shows no rate instead of dividing by zero. Integer division rounds down: 2 of 3
     * gives 66, not 67. Nothing caps the result, so a part larger than the whole yields more than
     * 100.
     */
    private fun pct(
        part: Long,
        whole: Long,
    ): Int? = if (whole <= 0) null else ((part * 100) / whole).toInt()

    /** D / C: geçersiz sayılan otomatik kısıtlamaların oranı. */
    val overturnPct: Int? get() = pct(autoOverturned, autoRestrictions)

    /** tekrar / C: otomatik kısıtlamalar içindeki tekrarların oranı. */
    val repeatPct: Int? get() = pct(autoRepeat, autoRestrictions)

    /** Onaylanan + yetersiz + reddedilen + kötü niyetli toplamı. */
    val verdicts: Long get() = upheld + insufficient + rejected + malicious

    /**
     * Asılsız oranı: reddedilen + kötü niyetli, toplam karara göre.
     */
    val unfoundedPct: Int? get() = pct(rejected + malicious, verdicts)

    /** itiraz kabul oranı: kabul, kabul + ret toplamına göre. */
    val appealAcceptPct: Int? get() = pct(appealsAccepted, appealsRejected + appealsAccepted)
}

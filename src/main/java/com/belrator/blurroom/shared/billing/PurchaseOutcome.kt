package com.belrator.blurroom.shared.billing

/** Satın alma akışının sonucu. */
sealed interface PurchaseOutcome {
    /** Başarılı; [sync] boş olabilir. */
    data class Success(val sync: BillingSync?) : PurchaseOutcome

    /** Kullanıcı kapattı — hata yok. */
    data object Cancelled : PurchaseOutcome

    /** Ödeme bekliyor. */
    data object Pending : PurchaseOutcome

    /**
     * Failure outcome; unlike Cancelled, this counts as an error and carries a message.
     */
    data class Failed(val message: String) : PurchaseOutcome
}

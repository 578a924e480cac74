package com.belrator.blurroom.shared.rewards

/** Konuşma isteğinin sonucu. */
sealed interface SpeakOutcome {
    /**
     * Speaking is allowed; the fields report the charge, the gold balance and the free-use quota.
     */
    data class Allowed(
        val charged: Int,
        val goldBalance: Int,
        val freeRemaining: Int,
        val freeLimit: Int,
    ) : SpeakOutcome

    /** Konuşmak için ücretin kabul edilmesi gerekiyor. */
    data class NeedsCharge(val cost: Int, val freeLimit: Int) : SpeakOutcome

    data class Failed(val message: String) : SpeakOutcome
}

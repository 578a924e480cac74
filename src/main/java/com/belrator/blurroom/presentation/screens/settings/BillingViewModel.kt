/*
 * Holds the store screen's state for gold packs, gold offers, premium plans, loading and purchase
 * results. Every change goes through one MutableStateFlow of UiState, which the UI reads as a
 * read-only StateFlow. The loadGold and loadPremium methods pass a fetch to load, which turns its
 * Result into a state change or an unavailable message. The purchase and restore methods go
 * through run, which lets only one flow start while busy is set and turns each PurchaseOutcome
 * into a one-shot message or celebration. The UI clears those with consumeMessage and
 * consumeCelebration.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.shared.billing.BillingCatalog
import com.belrator.blurroom.shared.billing.BillingRepository
import com.belrator.blurroom.shared.billing.GoldOffer
import com.belrator.blurroom.shared.billing.PremiumPlan
import com.belrator.blurroom.shared.billing.PurchaseOutcome
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Mağaza durumu: paketler, fiyatlar, yükleme ve satın alma çıktısı.
 */
class BillingViewModel(
    private val billing: BillingRepository,
) : ViewModel() {

    /**
     * Starts with loading true and the fixed catalog packs, so the screen has packs to show before
     * any load finishes.
     */
    data class UiState(
        val loading: Boolean = true,
        val packs: List<BillingCatalog.GoldPack> = BillingCatalog.GOLD_PACKS,
        val goldOffers: List<GoldOffer> = emptyList(),
        val premiumPlans: List<PremiumPlan> = emptyList(),
        /** Mağaza yüklenemezse gösterilir. */
        val unavailable: String? = null,
        val busy: Boolean = false,
        /** Tek seferlik geribildirim mesajı. */
        val message: String? = null,
        val celebration: Celebration? = null,
    )

    /** Başarılı alışverişten sonra gösterilecek kutlama. */
    sealed interface Celebration {
        /**
         * The bonus is the gold added beyond the pack's base amount, worked out in buyGold.
         */
        data class Gold(val added: Int, val bonus: Int, val balance: Int) : Celebration
        data class Premium(val until: Long?) : Celebration
    }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * The packs are written at once, so they stay on screen even if fetching the offers then
     * fails.
     */
    fun loadGold() = load {
        val packs = billing.goldPacks()
        _state.update { it.copy(packs = packs) }
        billing.goldOffers(packs).map { offers ->
            { state: UiState -> state.copy(goldOffers = offers) }
        }
    }

    fun loadPremium() = load {
        billing.premiumPlans().map { plans ->
            { state: UiState -> state.copy(premiumPlans = plans) }
        }
    }

    /**
     * The block returns a state transformer rather than a state, so its change is applied inside
     * update on the latest state together with loading = false. A failure keeps the earlier lists
     * and shows the exception message, or a fixed text when that message is null.
     */
    private fun load(block: suspend () -> Result<(UiState) -> UiState>) {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, unavailable = null) }
            block().fold(
                onSuccess = { change -> _state.update { change(it).copy(loading = false) } },
                onFailure = { e ->
                    _state.update {
                        it.copy(
                            loading = false,
                            unavailable = e.message ?: "Mağaza şu an kullanılamıyor",
                        )
                    }
                },
            )
        }
    }

    fun buyGold(offer: GoldOffer) = run(
        onSuccess = { outcome ->
            val sync = outcome.sync
            when {
                // Sunucu eşitlemesi dönmedi.
                sync == null -> Feedback(
                    message = "Ödeme alındı · altının birkaç saniye içinde hesabına geçecek",
                )
                // With goldAdded 120 and a pack amount of 100, the bonus is 20. With goldAdded 80,
                // the bonus is -20, which coerceAtLeast raises to 0.
                sync.goldAdded > 0 -> Feedback(
                    celebration = Celebration.Gold(
                        added = sync.goldAdded,
                        bonus = (sync.goldAdded - offer.pack.amount).coerceAtLeast(0),
                        balance = sync.goldBalance,
                    ),
                )
                // Sunucu henüz altın eklemedi.
                else -> Feedback(
                    message = "Ödeme alındı · ${offer.pack.total} altın birazdan hesabına geçecek",
                )
            }
        },
        block = { billing.buyGold(offer) },
    )

    /**
     * A celebration is shown only when sync reports isPremium true. A null sync or a false value
     * gives the waiting message instead.
     */
    fun buyPremium(plan: PremiumPlan) = run(
        onSuccess = {
            if (it.sync?.isPremium == true) {
                Feedback(celebration = Celebration.Premium(it.sync?.premiumUntil))
            } else {
                // İşlem alındı ama sunucu henüz premium diyemedi.
                Feedback(message = "Ödeme alındı · premium birkaç saniye içinde açılacak")
            }
        },
        block = { billing.buyPremium(plan) },
    )

    fun restore() = run(
        onSuccess = { Feedback(message = "Satın alımların kontrol edildi") },
        block = { billing.restore() },
    )

    /**
     * Message and celebration are one-shot, so the UI must clear them after showing them, or they
     * stay in state.
     */
    fun consumeMessage() = _state.update { it.copy(message = null) }
    fun consumeCelebration() = _state.update { it.copy(celebration = null) }

    /** Satın alma akışını çalıştırıp sonucu yorumlar. Aynı anda tek işlem olabilir. */
    private fun run(
        onSuccess: (PurchaseOutcome.Success) -> Feedback,
        block: suspend () -> PurchaseOutcome,
    ) {
        // A purchase started while busy is true is dropped without any feedback.
        if (_state.value.busy) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            val feedback = when (val outcome = block()) {
                is PurchaseOutcome.Success -> onSuccess(outcome)
                // Cancelled produces an empty Feedback, so the update below clears any earlier
                // message and celebration.
                PurchaseOutcome.Cancelled -> Feedback()
                PurchaseOutcome.Pending -> Feedback(
                    message = "Ödemen onay bekliyor; onaylanınca hesabına geçecek",
                )
                is PurchaseOutcome.Failed -> Feedback(message = outcome.message)
            }
            // The message and celebration are replaced together, so an unconsumed earlier one is
            // overwritten.
            _state.update {
                it.copy(busy = false, message = feedback.message, celebration = feedback.celebration)
            }
        }
    }

    private data class Feedback(
        val message: String? = null,
        val celebration: Celebration? = null,
    )
}

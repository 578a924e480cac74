/*
 * Holds the screen state for the daily check-in streak, the seventh-day reward choice, invite-code
 * redemption and rewarded ads as one immutable UiState in a StateFlow. Each public action checks
 * the current snapshot, launches a coroutine on viewModelScope, calls RewardsRepository,
 * RewardedAdService or PlatformInfo, and writes the result back with update and copy. The busy
 * flags in the state block duplicate submissions. Actions that change server data end by calling
 * refresh or loadReferral so the shown status is fetched again. One-shot texts go into message
 * until the UI calls consumeMessage.
 */
package com.belrator.blurroom.presentation.screens.rewards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.shared.platform.PlatformInfo
import com.belrator.blurroom.shared.platform.RewardedAdOutcome
import com.belrator.blurroom.shared.platform.RewardedAdService
import com.belrator.blurroom.shared.rewards.Limits
import com.belrator.blurroom.shared.rewards.ReferralInfo
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.shared.rewards.RewardsStatus
import com.belrator.blurroom.shared.rewards.StreakChoice

import dev.gitlive.firebase.auth.FirebaseAuth

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Günlük ödüller, davet kodu ve ödüllü reklam ekranının durumu.
 *
 * Reklam akışı:
 *   1. [prepareAd] reklam hakkı varsa (ad.remaining > 0) bir reklam yükler.
 *   2. [watchAd] reklamı gösterir; yalnız sonuç [RewardedAdOutcome.Earned]
 *      olduğunda sunucunun krediyi yazmasını [RewardsRepository.awaitAdCredit]
 *      ile bekler. Reklam sonuna kadar izlenmediyse ya da gösterim başarısız
 *      olduysa kredi beklenmez, yalnız mesaj gösterilir.
 */
class RewardsViewModel(
    private val rewards: RewardsRepository,
    private val auth: FirebaseAuth,
    private val ads: RewardedAdService,
    private val platform: PlatformInfo,
) : ViewModel() {

    /**
     * Every action replaces this whole snapshot through _state.update with copy, so fields that an
     * action does not touch keep their earlier values.
     */
    data class UiState(
        val loading: Boolean = true,
        val status: RewardsStatus? = null,
        val error: String? = null,
        /** Bir claim gönderilirken true; çift gönderimi engeller. */
        val claimBusy: Boolean = false,
        /** Reklam gösterilirken/sonrası kredi aranırken true. */
        val adBusy: Boolean = false,
        /** Bir reklam yüklenmiş, şimdi "İzle" ile gösterilebilir mi. */
        val adReady: Boolean = false,
        /** Reklam yükleniyor indicator. */
        val adLoading: Boolean = false,
        /** Son yükleme hatası. */
        val adLoadError: String? = null,
        /** Davet/referral bilgisi. */
        val referral: ReferralInfo? = null,
        /** Günlük limitler. */
        val limits: Limits? = null,
        val redeemBusy: Boolean = false,
        /** Ödül seçimi gösteriliyor mu. */
        val showClaim: Boolean = false,
        /** Tek seferlik bilgi mesajı ([consumeMessage] ile temizlenir). */
        val message: String? = null,
        /** Reklam servisi yapılandırılmış mı. */
        val adConfigured: Boolean = false,
    ) {
        /**
         * Both the local ad service and the server status must report the ads as configured; while
         * status is null this is false, so prepareAd and watchAd do nothing.
         */
        val adAvailable: Boolean
            get() = adConfigured && (status?.ad?.configured == true)
    }

    /**
     * ads.isConfigured is read once at construction, and loading starts as true until checkIn or
     * refresh returns.
     */
    private val _state = MutableStateFlow(UiState(adConfigured = ads.isConfigured))
    val state: StateFlow<UiState> = _state.asStateFlow()

    /** Bugünkü check-in'i çağırır. */
    fun checkIn() {
        // A signed-out user gets no request and no state change, so loading stays true.
        if (auth.currentUser == null) return
        viewModelScope.launch {
            rewards.checkIn().onSuccess { status ->
                _state.update {
                    it.copy(
                        loading = false,
                        status = status,
                        error = null,
                        showClaim = (
                            it.showClaim ||
                                (status.pendingRewardId != null && status.event != "same")
                            ),
                        message = checkInMessage(status) ?: it.message,
                    )
                }
            }.onFailure { e -> _state.update { it.copy(loading = false, error = e.message) } }
        }
    }

    /** Davet bilgisini ve günlük limitleri yükler. */
    fun loadReferral() {
        if (auth.currentUser == null) return
        // The two requests run in separate coroutines and can finish in any order; a failure is
        // ignored, and that field keeps its old value.
        viewModelScope.launch {
            rewards.referral().onSuccess { ref -> _state.update { it.copy(referral = ref) } }
        }
        viewModelScope.launch {
            rewards.limits().onSuccess { l -> _state.update { it.copy(limits = l) } }
        }
    }

    /** Davet kodu girer; sonucu bilgi mesajı olarak gösterir. */
    fun redeem(code: String) {
        // Blank codes are dropped, and redeemBusy rejects a new submission while one is in flight.
        if (_state.value.redeemBusy || code.isBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(redeemBusy = true) }
            // The device id is sent together with the code.
            val deviceId = platform.deviceId()
            val res = rewards.redeem(code, deviceId)
            // On success the text shows the gold from the server reply; on failure it shows the
            // exception message, or a default text if that message is null.
            val msg = res.fold(
                onSuccess = { r -> "🎉 Davet kodu kabul edildi · +${r.gold} altın" },
                onFailure = { e -> e.message ?: "Davet kodu kullanılamadı" },
            )
            _state.update { it.copy(redeemBusy = false, message = msg) }
            // This re-checks sign-in and reloads both the referral info and the limits.
            loadReferral() // "kod girildi" durumunu yenile
        }
    }

    /** Status'u yeniden çek (reklam/claim sonrası). */
    fun refresh() {
        if (auth.currentUser == null) return
        viewModelScope.launch {
            rewards.status().fold(
                onSuccess = { status ->
                    _state.update { it.copy(loading = false, status = status, error = null) }
                },
                onFailure = { e ->
                    _state.update { it.copy(loading = false, error = e.message ?: "Ödüller yüklenemedi") }
                },
            )
        }
    }

    /**
     * If no reward is pending, this sets showClaim to false instead of opening an empty picker.
     */
    fun openClaim() = _state.update { it.copy(showClaim = it.status?.pendingRewardId != null) }
    fun dismissClaim() = _state.update { it.copy(showClaim = false) }

    /**
     * 7. gün seçimini sunucuya gönderir; sonucu mesaj olarak gösterir ve
     * durumu yeniler.
     */
    fun claim(choice: StreakChoice) {
        // Without a pending reward id there is nothing to claim, so the call returns without
        // touching state.
        val pending = _state.value.status?.pendingRewardId ?: return
        if (_state.value.claimBusy) return
        viewModelScope.launch {
            _state.update { it.copy(claimBusy = true) }
            rewards.claim(pending, choice).fold(
                onSuccess = { res ->
                    val selected = StreakChoice.entries.firstOrNull { it.wire == res.choice }
                        ?: choice
                    _state.update {
                        // The title comes from the server's echoed choice matched by wire value,
                        // and falls back to the requested choice when no entry matches.
                        it.copy(
                            claimBusy = false,
                            showClaim = false,
                            message = if (res.alreadyClaimed) {
                                "Bu ödülü zaten almıştın (${selected.title})"
                            } else {
                                "🎉 7. gün ödülün alındı: ${selected.title}"
                            },
                        )
                    }
                    refresh()
                },
                onFailure = { e ->
                    _state.update { it.copy(claimBusy = false, message = e.message ?: "Ödül alınamadı, tekrar dene") }
                },
            )
        }
    }

    // ───── Reklam ─────

    /**
     * Reklam kullanılabilir, hak kalmış ve henüz bir reklam yüklenmemişse
     * yeni bir ödüllü reklam yükler.
     */
    fun prepareAd() {
        val current = _state.value
        val st = current.status ?: return
        // No load happens while status is unknown, while ads are unavailable, or when remaining is
        // zero or less.
        if (!current.adAvailable || st.ad.remaining <= 0) return
        if (ads.isLoaded) return                      // zaten hazır
        if (current.adLoading || current.adBusy) return // çift tetiklemeyi engelle

        viewModelScope.launch {
            // Starting a load clears the previous load error.
            _state.update { it.copy(adLoading = true, adLoadError = null) }
            ads.load().fold(
                onSuccess = { _state.update { it.copy(adLoading = false, adReady = true) } },
                onFailure = { e ->
                    _state.update {
                        it.copy(adLoading = false, adReady = false, adLoadError = e.message)
                    }
                },
            )
        }
    }

    /**
     * Shows the loaded ad only when a user, a status, ad availability and a remaining quota are
     * all present. It then reports the outcome as a message and refetches the status.
     */
    fun watchAd() {
        // The user's uid is passed to show.
        val uid = auth.currentUser?.uid ?: return
        val current = _state.value
        val st = current.status ?: return
        if (current.adBusy || !current.adAvailable) return
        if (st.ad.remaining <= 0) {
            _state.update { it.copy(message = "Bugünkü reklam hakkını kullandın") }
            return
        }
        if (!ads.isLoaded) {
            // Yüklenmiş reklam yoksa hiçbir şey yapma.
            return
        }
        viewModelScope.launch {
            // adReady is cleared at once because showing uses up the loaded ad, so prepareAd must
            // load another one.
            _state.update { it.copy(adBusy = true, adReady = false) }
            val outcome = ads.show(uid)
            val msg = when (outcome) {
                RewardedAdOutcome.NotCompleted ->
                    "Reklam sonuna kadar izlenmedi, ödül verilmedi"
                is RewardedAdOutcome.Failed ->
                    outcome.message
                RewardedAdOutcome.Earned -> {
                    // Sunucunun reklam kredisini yazmasını bekle.
                    val before = st.ad.usedToday
                    val after = rewards.awaitAdCredit(before)
                    if (after != null) {
                        // The credited status is stored right away, before the closing refresh, so
                        // the new quota and gold amount show at once.
                        _state.update { it.copy(status = after) }
                        "+${after.ad.rewardGold} altın · reklam ödülün alındı ✨"
                    } else {
                        // Kredi henüz doğrulanamadı.
                        "Reklamın tamamlandığı henüz doğrulanamadı. Doğrulanırsa altının birkaç dakika içinde gelir, doğrulanmazsa verilmez."
                    }
                }
            }
            // adBusy is cleared after every outcome, and refresh then fetches the status again.
            _state.update { it.copy(adBusy = false, message = msg) }
            refresh()
        }
    }

    override fun onCleared() {
        // Releases any loaded ad when the screen's ViewModel is cleared.
        ads.discard()
    }

    fun consumeMessage() = _state.update { it.copy(message = null) }

    /**
     * Maps the server event to a text; for example, "advanced" with dayInCycle 3 and
     * daysToNextReward 4 gives "🔥 Seri 3. gün · ödüle 4 gün", and day 7 instead asks the user to
     * pick the reward.
     */
    private fun checkInMessage(s: RewardsStatus): String? = when (s.event) {
        "started" -> "🔥 Giriş serin başladı · 1. gün"
        "advanced" -> if (s.dayInCycle == 7) "🎉 7 gün art arda girdin! Ödülünü seç"
            else "🔥 Seri ${s.dayInCycle}. gün · ödüle ${s.daysToNextReward} gün"
        "reset" -> "Bir gün kaçtı, serin sıfırlandı · bugün yeniden 1. gün"
        else -> null // diğer olaylarda mesaj yok
    }
}

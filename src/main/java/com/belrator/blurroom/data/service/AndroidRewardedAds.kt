/*
 * Holds at most one pre-loaded rewarded ad and shows it through the RewardedAds helper. The result
 * is mapped onto the shared RewardedAdOutcome. load must succeed before show, or show fails at
 * once. discard drops the cached ad.
 */
package com.belrator.blurroom.data.service

import android.content.Context
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.platform.RewardedAdOutcome
import com.belrator.blurroom.shared.platform.RewardedAdService
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * [RewardedAdService] backed by [RewardedAds] (Google Mobile Ads).
 */
class AndroidRewardedAds(private val context: Context) : RewardedAdService {

    /** The pre-loaded ad — `show` takes the cached one and `discard` drops it. */
    private var loaded: RewardedAd? = null

    override val isConfigured: Boolean get() = RewardedAds.isConfigured()

    override val isLoaded: Boolean get() = loaded != null

    /**
     * map runs only on success, so a failed load leaves any previously cached ad in place.
     */
    override suspend fun load(): Result<Unit> =
        RewardedAds.load(context).map { loaded = it }

    override suspend fun show(userId: String): RewardedAdOutcome {
        val ad = loaded ?: return RewardedAdOutcome.Failed(L("Reklam hazır değil"))
        // The ad is cleared before the activity check, so each ad is tried at most once. It is
        // gone even when no activity is available, and the caller must load again.
        loaded = null
        val activity = CurrentActivity.get()
            ?: return RewardedAdOutcome.Failed(L("Reklam gösterilemedi"))
        return when (val outcome = RewardedAds.show(activity, ad, userId)) {
            RewardedAds.Outcome.Earned -> RewardedAdOutcome.Earned
            RewardedAds.Outcome.NotCompleted -> RewardedAdOutcome.NotCompleted
            is RewardedAds.Outcome.Failed -> RewardedAdOutcome.Failed(outcome.message)
        }
    }

    override fun discard() { loaded = null }
}

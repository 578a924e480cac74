// Stand-in for Google Mobile Ads rewarded ads: load calls back onAdLoaded for a well-formed ad
// unit id; show gives the reward (to the verified user if one is set) and then dismisses. A reward
// shown with a verified user id is reported in [ServerSideVerification], as the ad network's
// server-side verification callback would report it to the app's server.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RewardItem
import com.google.android.gms.ads.ShowOnce
import com.google.android.gms.ads.unitIdError

class RewardedAd private constructor(val adUnitId: String) {
    private val once = object : ShowOnce() {}

    var serverSideVerificationOptions: ServerSideVerificationOptions? = null
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        once.show(fullScreenContentCallback) {
            serverSideVerificationOptions?.userId?.takeIf { it.isNotEmpty() }?.let { ServerSideVerification.rewarded.add(it) }
            onUserEarnedRewardListener.onUserEarnedReward(object : RewardItem {
                override val type = "reward"
                override val amount = 1
            })
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            val error = unitIdError(adUnitId)
            if (error != null) loadCallback.onAdFailedToLoad(error) else loadCallback.onAdLoaded(RewardedAd(adUnitId))
        }
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class ServerSideVerificationOptions private constructor(val userId: String, val customData: String) {
    class Builder {
        private var userId = ""
        private var customData = ""
        fun setUserId(userId: String) = apply { this.userId = userId }
        fun setCustomData(customData: String) = apply { this.customData = customData }
        fun build() = ServerSideVerificationOptions(userId, customData)
    }
}

/** The rewards the ad network verified, by user id, waiting for the app's server to collect them. */
object ServerSideVerification {
    val rewarded = java.util.concurrent.ConcurrentLinkedQueue<String>()
}

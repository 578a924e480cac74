// Stand-in for Google Mobile Ads interstitial ads: load calls back onAdLoaded for a well-formed
// ad unit id; show shows and dismisses at once.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ShowOnce
import com.google.android.gms.ads.unitIdError

class InterstitialAd private constructor(val adUnitId: String) {
    private val once = object : ShowOnce() {}

    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        once.show(fullScreenContentCallback) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            // This stub calls back at once, with no network request, and fails only on a badly
            // shaped ad unit id. The real SDK loads asynchronously.
            val error = unitIdError(adUnitId)
            if (error != null) loadCallback.onAdFailedToLoad(error) else loadCallback.onAdLoaded(InterstitialAd(adUnitId))
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

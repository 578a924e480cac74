// Stand-in for the Google Mobile Ads basics (requests, errors, callbacks, rewards). The ad
// network cannot be reached here; the stand-in ads in .rewarded and .interstitial load and show
// at once.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
        const val ERROR_CODE_MEDIATION_NO_FILL = 9
    }
}

open class AdError(val code: Int, val message: String, val domain: String = "com.google.android.gms.ads")

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

interface RewardItem {
    val type: String
    val amount: Int
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

/** The checks a load makes before an ad is given: the ad unit id must look like one. */
internal fun unitIdError(adUnitId: String): LoadAdError? =
    if (adUnitId.startsWith("ca-app-pub-") && '/' in adUnitId) null
    else LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: $adUnitId")

/** Each ad shows once; a second show fails as with the real SDK. */
internal abstract class ShowOnce {
    private var shown = false

    fun show(callback: FullScreenContentCallback?, content: () -> Unit) {
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(3, "The ad has already been shown."))
            return
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        content()
        callback?.onAdDismissedFullScreenContent()
    }
}

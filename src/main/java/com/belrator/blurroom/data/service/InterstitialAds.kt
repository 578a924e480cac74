package com.belrator.blurroom.data.service

import android.app.Activity
import android.content.Context

import com.belrator.blurroom.shared.format.nowMillis
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Google AdMob geçiş (interstitial) reklamı yöneticisi.
 *
 * [unitId] boşken hiçbir şey yapılmaz ve [isConfigured] false olur.
 * Banner yok — yalnızca tam ekran bir reklam.
 */
object InterstitialAds {

    /** Google'ın test birim kimliği. */
    private const val TEST_UNIT = "ca-app-pub-3940256099942544/1033173712"

    /** Reklam birim kimliği. Boşsa AdMob devre dışı kalır. */
    private val unitId: String
        get() = "ca-app-pub-0000000000000000/0000000000"

    val isConfigured: Boolean get() = unitId.isNotBlank()

    private var ad: InterstitialAd? = null
    private var loading = false
    private var lastShownAt = 0L

    /** En az bu aralıkla gerçek bir geçiş reklamı gösterilir (5 dk). */
    const val MIN_INTERVAL_MS = 5 * 60 * 1000L

    /** Bir sonraki gösterim için reklamı önceden yükler. Yapılandırılmamışsa no-op. */
    fun preload(context: Context) {
        // Allows at most one load at a time and keeps an already loaded ad.
        if (!isConfigured || ad != null || loading) return
        loading = true
        // The application context keeps the pending load from holding on to the activity.
        InterstitialAd.load(
            context.applicationContext,
            unitId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(loaded: InterstitialAd) {
                    ad = loaded
                    loading = false
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    ad = null
                    loading = false
                }
            },
        )
    }

    /**
     * Gerçek bir geçiş reklamı göstermeyi dener. Bir reklam GÖSTERİLDİYSE
     * true döner; değilse false (reklam yok / premium / süre dolmadı /
     * yapılandırılmadı). Premium veya son 5 dakikada gösterildiyse hiçbir
     * şey yapılmaz.
     */
    fun maybeShow(activity: Activity?, isPremium: Boolean): Boolean {
        if (activity == null || isPremium || !isConfigured) return false
        // For example, after a show at t, every call before t + 300000 ms returns false.
        if (nowMillis() - lastShownAt < MIN_INTERVAL_MS) return false
        // With no ad ready, a load starts for next time and this call reports nothing shown.
        val current = ad ?: run { preload(activity); return false }
        // Each ad is shown once. Dismissal or a failed show starts loading the next one.
        ad = null // yalnızca bir kez kullanılır
        current.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = preload(activity)
            override fun onAdFailedToShowFullScreenContent(adError: AdError) = preload(activity)
        }
        // The interval starts even if the show then fails.
        lastShownAt = nowMillis()
        current.show(activity)
        return true
    }
}

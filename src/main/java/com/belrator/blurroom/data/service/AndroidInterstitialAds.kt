package com.belrator.blurroom.data.service

import android.content.Context

import com.belrator.blurroom.shared.platform.InterstitialAdService

/**
 * Geçiş reklamı servisi — ön yükleme verilen bağlamla, gösterim o anki Activity ile
 * InterstitialAds'e yönlendirilir.
 */
class AndroidInterstitialAds(context: Context) : InterstitialAdService {
    private val ctx = context
    /**
     * Preloading uses the context given at construction.
     */
    override fun preload() = InterstitialAds.preload(ctx)
    /**
     * Showing uses whatever Activity CurrentActivity.get() returns at call time, not the
     * constructor context.
     */
    override fun maybeShow(isPremium: Boolean) { InterstitialAds.maybeShow(CurrentActivity.get(), isPremium) }
}

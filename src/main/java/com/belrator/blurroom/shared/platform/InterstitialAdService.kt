package com.belrator.blurroom.shared.platform

/**
 * Plays interstitial ads during a session. [isPremium] lets the platform suppress them for
 * premium users.
 */
interface InterstitialAdService {
    /** Load in the background so an ad is ready when one is due. */
    fun preload()

    /**
     * Presents an interstitial if one is due; does nothing otherwise.
     */
    fun maybeShow(isPremium: Boolean)
}

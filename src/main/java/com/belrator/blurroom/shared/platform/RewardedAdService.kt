package com.belrator.blurroom.shared.platform

/**
 * Preloads and shows rewarded ads. [load] prepares an ad; [show] presents it for [userId] and
 * reports the [RewardedAdOutcome].
 */
interface RewardedAdService {
    /** True when a preloaded ad is ready to show. */
    val isLoaded: Boolean

    /** The platform has the configuration needed to serve ads. */
    val isConfigured: Boolean

    /**
     * Preload a rewarded ad without showing it. A later [show] presents the already-loaded ad.
     */
    suspend fun load(): Result<Unit>

    /**
     * Presents the preloaded ad, suspending until it finishes and reporting the outcome.
     */
    suspend fun show(userId: String): RewardedAdOutcome

    /** Drop any loaded ad so a stale one isn't shown later. */
    fun discard()
}

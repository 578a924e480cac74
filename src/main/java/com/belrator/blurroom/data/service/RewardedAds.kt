package com.belrator.blurroom.data.service

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// Ödüllü reklam: yükleme ve gösterme.
//
// • Sonuç [Outcome] ile 3 uca ayrılır: izlendi (= ödül hak edildi) / yarıda bıraktı / hata.
//   Yarıda kapatan ödül almış olmuyor; bu durum "başarısız" sayılmaz.
// • [load] sonucu [Result] ile döner; yükleme hatası kullanıcıya uygun bir mesaj taşır.
// • SSV: kullanıcı kimliği ServerSideVerificationOptions ile reklama verilir.
internal object RewardedAds {

    /** Reklam birimi tanımlı mı. */
    fun isConfigured(): Boolean = "ca-app-pub-0000000000000000/0000000000".isNotBlank()

    /**
     * Cancelling the coroutine does not stop the load; late callbacks are dropped by the isActive
     * checks below.
     */
    suspend fun load(context: Context): Result<RewardedAd> = suspendCancellableCoroutine { cont ->
        RewardedAd.load(
            context,
            "ca-app-pub-0000000000000000/0000000000",
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    if (cont.isActive) cont.resume(Result.success(ad))
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    if (cont.isActive) {
                        // The failure carries user-facing text instead of the raw AdMob code, so
                        // callers can show message directly.
                        cont.resume(Result.failure(IllegalStateException(loadMessage(error))))
                    }
                }
            },
        )
    }

    /** Yüklü reklamı açar; sonuç ÜÇ uca ayrılır — yarıda kapanış ödül DEĞİL (yalnız [Outcome.Earned]).
     *  userId, ServerSideVerificationOptions'a verilir. */
    suspend fun show(activity: Activity, ad: RewardedAd, userId: String): Outcome =
        suspendCancellableCoroutine { cont ->
            ad.serverSideVerificationOptions =
                ServerSideVerificationOptions.Builder().setUserId(userId).build()

            // Only the dismiss callback reads this flag, so a reward reported at any point before
            // the ad closes yields Earned.
            var earned = false // ödül geri çağrısı → o koşuda "tam izlendi"
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Ödül verildiyse izlendi; yoksa kullanıcı erken kapattı (reklam arızası DEĞİL).
                    cont.finish(if (earned) Outcome.Earned else Outcome.NotCompleted)
                }

                // The AdError detail is dropped; the user always sees the same retry text.
                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    cont.finish(Outcome.Failed("Reklam gösterilemedi, biraz sonra tekrar dene"))
                }
            }
            // Both callbacks are set before show is called, so no dismiss or failure event arrives
            // unhandled.
            ad.show(activity, OnUserEarnedRewardListener { earned = true })
        }

    /**
     * Guards against a second callback or a cancelled caller; resuming an already resumed
     * continuation throws.
     */
    private fun CancellableContinuation<Outcome>.finish(result: Outcome) {
        if (isActive) resume(result)
    }

    /** Yükleme hatasını kullanıcıyla konuşur dile çevirir — ham AdMob kodunu göstermeyiz. */
    private fun loadMessage(error: LoadAdError): String = when (error.code) {
        // Direct and mediation no-fill both mean no ad is available right now, not a device or
        // network fault.
        AdRequest.ERROR_CODE_NO_FILL,
        AdRequest.ERROR_CODE_MEDIATION_NO_FILL,
        -> "Şu an gösterilecek reklam yok"
        AdRequest.ERROR_CODE_NETWORK_ERROR -> "Reklam yüklenemedi, internet bağlantını kontrol et"
        else -> "Reklam yüklenemedi"
    }

    /** [show]'un üç uçlu sonucu. */
    sealed interface Outcome {
        /** Reklam tamamen izlendi → ödül hak edildi. */
        data object Earned : Outcome
        /** Kullanıcı reklamı bitirmeden kapattı — ödül yok, ama bu ARIZA da değil. */
        data object NotCompleted : Outcome
        /** Reklam açılamadı/arızalandı — kullanıcıya konuşur dilde. */
        data class Failed(val message: String) : Outcome
    }
}

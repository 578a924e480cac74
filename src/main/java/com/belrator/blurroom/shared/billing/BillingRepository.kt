/*
 * Lists gold packs and premium plans, runs purchases and restores, and reports results by wrapping
 * the RevenueCat Purchases singleton and a backend reached over Ktor. Store calls go through
 * guarded or purchase. These first check Purchases.isConfigured, rethrow coroutine cancellation
 * and turn PurchasesException into a Turkish user message. After a purchase or restore completes,
 * sync posts to /billing/sync with a bearer token from idToken. A sync failure never fails the
 * purchase; it only leaves the Success payload null. Until configure succeeds, every store entry
 * point returns a failure or does nothing.
 */
package com.belrator.blurroom.shared.billing

import com.revenuecat.purchases.kmp.LogLevel
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.PurchasesConfiguration
import com.revenuecat.purchases.kmp.ktx.awaitGetProducts
import com.revenuecat.purchases.kmp.ktx.awaitLogIn
import com.revenuecat.purchases.kmp.ktx.awaitLogOut
import com.revenuecat.purchases.kmp.ktx.awaitOfferings
import com.revenuecat.purchases.kmp.ktx.awaitPurchase
import com.revenuecat.purchases.kmp.ktx.awaitRestore
import com.revenuecat.purchases.kmp.models.PackageType
import com.revenuecat.purchases.kmp.models.PurchasesErrorCode
import com.revenuecat.purchases.kmp.models.PurchasesException
import com.revenuecat.purchases.kmp.models.PurchasesTransactionException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.Json

/**
 * RevenueCat köprüsü. SDK çağrıları `awaitX` uzantılarıyla coroutine'e
 * sarılır; hatalar `PurchasesException` olarak gelir.
 *
 * Başarılı satın alma ve restore sonrası backend `/billing/sync` çağrılır.
 */
class BillingRepository(
    backendBaseUrl: String,
    /** Aktif oturumun ID token'ı — `/billing/sync` kimlik doğrulaması için. */
    private val idToken: suspend () -> String?,
    private val http: HttpClient = defaultHttpClient(),
) {
    private val baseUrl = backendBaseUrl.trimEnd('/')

    companion object {
        // Shared message returned by every store entry point while the SDK is not configured.
        private const val NOT_READY = "Mağaza şu an kullanılamıyor"

        /** RevenueCat'i aç. API anahtarı boşsa mağaza özellikleri pasif kalır. */
        fun configure(apiKey: String, debug: Boolean) {
            // Because of the isConfigured check, repeated calls are no-ops and configuration
            // happens once per process; a blank key leaves the SDK unconfigured and isAvailable
            // false.
            if (apiKey.isBlank() || Purchases.isConfigured) return
            Purchases.logLevel = if (debug) LogLevel.DEBUG else LogLevel.WARN
            Purchases.configure(PurchasesConfiguration(apiKey))
        }

        /** Backend çağrıları için Ktor istemcisi — JSON bekler, bilinmeyen alanları yok sayar. */
        fun defaultHttpClient(): HttpClient = HttpClient {
            // Ignoring unknown keys lets the backend add fields without breaking the body parsing
            // in goldPacks and sync.
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        }
    }

    /**
     * Evaluated on each read, so it reflects a configure call made after construction.
     */
    val isAvailable: Boolean
        get() = Purchases.isConfigured

    /**
     * RevenueCat uygulama kullanıcısını bizim uid'imizle eşleştir. Çıkışta
     * anonim hesaba dönülür. Hatalar sessiz geçer.
     */
    suspend fun identify(uid: String?) {
        if (!Purchases.isConfigured) return
        // Any exception from login or logout is swallowed here, so identify never fails its
        // caller.
        runCatching {
            val instance = Purchases.sharedInstance
            when {
                !uid.isNullOrBlank() -> {
                    // Zaten aynı uid'deyken tekrar logIn yok.
                    if (instance.appUserID != uid) instance.awaitLogIn(uid)
                }
                // A null or blank uid logs out only a non-anonymous user; an already anonymous
                // user is left untouched.
                !instance.isAnonymous -> instance.awaitLogOut()
            }
        }
    }

    /** End-point'ten bonuslar çekilir; ulaşılamazsa yerel katalog (bonus=0). */
    suspend fun goldPacks(): List<BillingCatalog.GoldPack> {
        // Any failure (network, non-2xx status or parse error) yields null, so every pack falls
        // back to bonus 0.
        val bonuses: Map<String, Int>? = runCatching {
            val response = http.get("$baseUrl/billing/gold-catalog")
            if (!response.status.isSuccess()) return@runCatching null
            response.body<GoldCatalogBody>().packs.associate { it.productId to it.bonus }
        }.getOrNull()
        // Only packs in the local catalog are returned; backend entries with unknown productIds
        // are ignored, and negative bonuses are clamped, e.g. -5 becomes 0.
        return BillingCatalog.GOLD_PACKS.map { it.copy(bonus = (bonuses?.get(it.productId) ?: 0).coerceAtLeast(0)) }
    }

    /** Mağazadan gerçek fiyatları çek. Fiyatı dönmeyen paketler listeden düşer. */
    suspend fun goldOffers(packs: List<BillingCatalog.GoldPack> = BillingCatalog.GOLD_PACKS): Result<List<GoldOffer>> =
        guarded {
            val byId = Purchases.sharedInstance
                .awaitGetProducts(packs.map { it.productId })
                .associateBy { it.id }
            // Keeps the order of the given packs and drops those the store did not return a
            // product for.
            packs.mapNotNull { pack -> byId[pack.productId]?.let { GoldOffer(pack, it.price.formatted, it) } }
        }

    /** Offering'deki süreli paketleri süre sırasıyla döndür. */
    suspend fun premiumPlans(): Result<List<PremiumPlan>> =
        guarded {
            // A missing current offering is a successful empty list, not a failure.
            val offering = Purchases.sharedInstance.awaitOfferings().current ?: return@guarded emptyList()
            offering.availablePackages
                .mapNotNull { pkg ->
                    val months = when (pkg.packageType) {
                        PackageType.MONTHLY -> 1
                        PackageType.TWO_MONTH -> 2
                        PackageType.THREE_MONTH -> 3
                        PackageType.SIX_MONTH -> 6
                        PackageType.ANNUAL -> 12
                        else -> null
                    } ?: return@mapNotNull null
                    val price = pkg.storeProduct.price
                    PremiumPlan(months, price.formatted, price.amountMicros, price.currencyCode, pkg)
                }
                .sortedBy { it.months }
        }

    suspend fun buyGold(offer: GoldOffer): PurchaseOutcome =
        purchase { Purchases.sharedInstance.awaitPurchase(offer.product) }

    suspend fun buyPremium(plan: PremiumPlan): PurchaseOutcome =
        purchase { Purchases.sharedInstance.awaitPurchase(plan.pkg) }

    suspend fun restore(): PurchaseOutcome {
        if (!Purchases.isConfigured) return PurchaseOutcome.Failed(NOT_READY)
        return try {
            Purchases.sharedInstance.awaitRestore()
            // The sync result is reduced with getOrNull, so a backend error still reports Success
            // with a null payload.
            PurchaseOutcome.Success(sync().getOrNull())
        } catch (e: CancellationException) {
            throw e
        } catch (e: PurchasesException) {
            PurchaseOutcome.Failed(e.toMessage())
        }
    }

    /**
     * Makbuzu backend'e senkronla. Hatada `{error}` gövdesindeki mesaj döner;
     * mesaj yoksa durum kodu bildirilir.
     */
    suspend fun sync(): Result<BillingSync> =
        runCatching {
            // Without a token the Result fails with this message before any request is sent.
            val token = idToken() ?: error("Oturum bulunamadı")
            val response = http.post("$baseUrl/billing/sync") {
                method = HttpMethod.Post
                bearerAuth(token)
            }
            if (!response.status.isSuccess()) {
                // The error body is parsed in its own runCatching, so a non-JSON or blank error
                // falls back to the status code, e.g. a 502 gives "Sunucu 502 döndü".
                val message = runCatching { response.body<ErrorBody>().error }.getOrNull()
                error(message?.takeIf { it.isNotBlank() } ?: "Sunucu ${response.status.value} döndü")
            }
            response.body<BillingSync>()
        }

    /** Satın almayı çalıştır; başarıda makbuzu backend'e senkronla. */
    private suspend fun purchase(block: suspend () -> Unit): PurchaseOutcome {
        if (!Purchases.isConfigured) return PurchaseOutcome.Failed(NOT_READY)
        // An anonymous RevenueCat user is refused here; identify must have logged in a uid first.
        if (Purchases.sharedInstance.isAnonymous) {
            return PurchaseOutcome.Failed("Satın almak için giriş yapmalısın")
        }
        return try {
            block()
            PurchaseOutcome.Success(sync().getOrNull())
        } catch (e: CancellationException) {
            throw e
        } catch (e: PurchasesTransactionException) {
            when {
                e.userCancelled -> PurchaseOutcome.Cancelled
                e.code == PurchasesErrorCode.PaymentPendingError -> PurchaseOutcome.Pending
                else -> PurchaseOutcome.Failed(e.toMessage())
            }
        } catch (e: PurchasesException) {
            PurchaseOutcome.Failed(e.toMessage())
        }
    }

    /**
     * Shared wrapper for read-only store queries; exceptions other than PurchasesException and
     * cancellation propagate to the caller.
     */
    private suspend fun <T> guarded(block: suspend () -> T): Result<T> {
        if (!Purchases.isConfigured) return Result.failure(IllegalStateException(NOT_READY))
        return try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: PurchasesException) {
            // Store errors become IllegalStateException carrying the user-facing message from
            // toMessage.
            Result.failure(IllegalStateException(e.toMessage()))
        }
    }

    /**
     * Codes not listed here fall through to the generic "Satın alma tamamlanamadı" message.
     */
    private fun PurchasesException.toMessage(): String =
        when (code) {
            PurchasesErrorCode.NetworkError -> "İnternet bağlantısını kontrol et"
            PurchasesErrorCode.StoreProblemError -> "Mağazada geçici bir sorun var, biraz sonra tekrar dene"
            PurchasesErrorCode.PurchaseNotAllowedError -> "Bu cihazda satın alma kapalı"
            PurchasesErrorCode.ProductAlreadyPurchasedError -> "Bu ürün zaten hesabında"
            PurchasesErrorCode.ProductNotAvailableForPurchaseError -> "Ürün şu an satın alınamıyor"
            else -> "Satın alma tamamlanamadı"
        }
}

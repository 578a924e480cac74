// Stand-in for the RevenueCat KMP SDK: a billing service that cannot take payments here. It can
// be configured and logs users in and out; products and offerings come from a small catalogue
// (Catalogue.kt); every purchase fails as not allowed and restore finds nothing (see ktx/).
// Only tests may open it to payments (Payments.paid), to check that a paid purchase is credited.
package com.revenuecat.purchases.kmp

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PurchasesConfiguration(val apiKey: String)

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    @Volatile
    var appUserID: String = anonymousId()
        internal set

    val isAnonymous: Boolean get() = appUserID.startsWith(ANONYMOUS_PREFIX)

    internal fun logOut() {
        appUserID = anonymousId()
    }

    companion object {
        private const val ANONYMOUS_PREFIX = "\$RCAnonymousID:"
        private fun anonymousId() = ANONYMOUS_PREFIX + UUID.randomUUID().toString().replace("-", "")

        @Volatile
        private var shared: Purchases? = null

        var logLevel: LogLevel = LogLevel.INFO

        val isConfigured: Boolean get() = shared != null

        val sharedInstance: Purchases
            get() = shared ?: throw UninitializedPropertyAccessException("Purchases is not configured; call Purchases.configure first")

        fun configure(configuration: PurchasesConfiguration): Purchases {
            require(configuration.apiKey.isNotBlank()) { "apiKey is blank" }
            return Purchases(configuration).also { shared = it }
        }
    }
}

/**
 * The stand-in store's payments: none unless [paid] is set, which tests alone do. A paid purchase
 * is kept under its app user until the backend stand-in's billing/sync [take]s it to credit it.
 */
internal object Payments {
    @Volatile
    var paid = false
    private val bought = ConcurrentHashMap<String, List<String>>()

    fun record(appUserID: String, productId: String) {
        bought.merge(appUserID, listOf(productId)) { old, new -> old + new }
    }

    fun take(appUserID: String): List<String> = bought.remove(appUserID).orEmpty()

    fun clear() {
        paid = false
        bought.clear()
    }
}

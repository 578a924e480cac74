// Stand-in for the RevenueCat KMP SDK models: products, prices, packages, offerings and the
// errors a purchase ends in.
package com.revenuecat.purchases.kmp.models

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class StoreProduct(val id: String, val price: Price)

enum class PackageType { UNKNOWN, CUSTOM, LIFETIME, ANNUAL, SIX_MONTH, THREE_MONTH, TWO_MONTH, MONTHLY, WEEKLY }

class Package(val identifier: String, val packageType: PackageType, val storeProduct: StoreProduct)

class Offering(val identifier: String, val availablePackages: List<Package>)

class Offerings(val current: Offering?, val all: Map<String, Offering>)

/**
 * This enum holds only some of the error codes the RevenueCat SDK defines, and the SDK's enum has
 * more entries.
 */
enum class PurchasesErrorCode {
    UnknownError,
    PurchaseCancelledError,
    StoreProblemError,
    PurchaseNotAllowedError,
    PurchaseInvalidError,
    ProductNotAvailableForPurchaseError,
    ProductAlreadyPurchasedError,
    NetworkError,
    PaymentPendingError,
}

open class PurchasesException(val code: PurchasesErrorCode, message: String) : Exception(message)

class PurchasesTransactionException(code: PurchasesErrorCode, message: String, val userCancelled: Boolean) :
    PurchasesException(code, message)

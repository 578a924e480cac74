// Stand-in for the RevenueCat KMP coroutine extensions, answering for the stand-in billing
// service: log in and out change the app user, products and offerings come from its catalogue,
// purchases fail (no payment can be taken here; tests alone may open Payments) and restore finds
// nothing.
package com.revenuecat.purchases.kmp.ktx

import com.revenuecat.purchases.kmp.Catalogue
import com.revenuecat.purchases.kmp.Payments
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.models.Offerings
import com.revenuecat.purchases.kmp.models.Package
import com.revenuecat.purchases.kmp.models.PurchasesErrorCode
import com.revenuecat.purchases.kmp.models.PurchasesException
import com.revenuecat.purchases.kmp.models.PurchasesTransactionException
import com.revenuecat.purchases.kmp.models.StoreProduct

suspend fun Purchases.awaitLogIn(appUserID: String) {
    if (appUserID.isBlank()) throw PurchasesException(PurchasesErrorCode.UnknownError, "appUserID is blank")
    this.appUserID = appUserID
}

suspend fun Purchases.awaitLogOut() {
    if (isAnonymous) throw PurchasesException(PurchasesErrorCode.UnknownError, "Called logOut but the current user is anonymous")
    logOut()
}

suspend fun Purchases.awaitGetProducts(productIds: List<String>): List<StoreProduct> =
    Catalogue.products.filter { it.id in productIds }

suspend fun Purchases.awaitOfferings(): Offerings = Catalogue.offerings

suspend fun Purchases.awaitPurchase(storeProduct: StoreProduct) {
    pay(storeProduct.id)
}

suspend fun Purchases.awaitPurchase(packageToPurchase: Package) {
    pay(packageToPurchase.storeProduct.id)
}

/** Nothing was ever bought through the stand-in, so there is nothing to restore. */
suspend fun Purchases.awaitRestore() {}

private fun Purchases.pay(productId: String) {
    if (Catalogue.products.none { it.id == productId }) {
        throw PurchasesTransactionException(PurchasesErrorCode.ProductNotAvailableForPurchaseError, "Unknown product $productId", userCancelled = false)
    }
    if (!Payments.paid) {
        throw PurchasesTransactionException(PurchasesErrorCode.PurchaseNotAllowedError, "Purchases cannot be paid on this build", userCancelled = false)
    }
    Payments.record(appUserID, productId)
}

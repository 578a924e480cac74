package com.belrator.blurroom.shared.billing

import com.revenuecat.purchases.kmp.models.StoreProduct

/**
 * Pazardan (store-derived) çekilmiş bir Gold cebi: hangi [pack]'in
 * yerelleştirilmiş [price]'ı ve ödeme için gereken [product] referansı.
 */
public data class GoldOffer(
    val pack: BillingCatalog.GoldPack,
    /** Store'un, kullanıcının bölgesine göre yerelleştirdiği etiket ("₺49,90"). */
    val price: String,
    /** Satın alma başlatma (purchase akışı) için gereken store ürün referansı. */
    internal val product: StoreProduct,
) {
    /** Ham micro-para birimi fiyatı (price * 1_000_000), store ürününden okunur. */
    val priceMicros: Long get() = product.price.amountMicros
}

package com.belrator.blurroom.shared.billing

import kotlinx.serialization.Serializable

/** Altın kataloğu gövdesi: paketler ve bonusun aktif olup olmadığı. */
@Serializable
internal data class GoldCatalogBody(
    val bonusActive: Boolean = false,
    val packs: List<GoldCatalogPack> = emptyList(),
)

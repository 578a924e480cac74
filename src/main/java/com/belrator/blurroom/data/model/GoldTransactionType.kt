/*
 * Direction of a gold transaction, serializable for stored records.
 */
package com.belrator.blurroom.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class GoldTransactionType {
    EARNED, SPENT
}

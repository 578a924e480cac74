/*
 * Kotlinx-serializable payload pairing a deletion time in milliseconds with a grace-day count.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeletionScheduledResponse(
    val deleteAtMillis: Long,
    val graceDays: Int,
)

/*
 * Serializable transfer body whose requestId defaults to a newRequestId() call evaluated on each
 * construction.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TransferRequest(
    val toUserId: String,
    val amount: Int,
    val requestId: String = newRequestId(),
)

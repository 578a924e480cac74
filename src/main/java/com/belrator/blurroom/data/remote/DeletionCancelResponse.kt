/*
 * Serializable response saying whether a pending deletion was cancelled.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeletionCancelResponse(val cancelled: Boolean)

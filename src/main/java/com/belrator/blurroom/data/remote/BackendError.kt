/*
 * Serializable holder for an optional error string, which is null when the field is absent.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BackendError(val error: String? = null)

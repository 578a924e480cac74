package com.belrator.blurroom.shared.billing

import kotlinx.serialization.Serializable

/**
 * A body without an error key still decodes.
 */
@Serializable internal data class ErrorBody(val error: String = "")

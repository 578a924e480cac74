/*
 * Serializable error payload; a missing error field decodes as empty text.
 */
package com.belrator.blurroom.shared.account

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorBody(val error: String = "")

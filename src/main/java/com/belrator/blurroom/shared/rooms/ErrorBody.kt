/*
 * Serializable error payload whose single error field may be omitted when decoding.
 */
package com.belrator.blurroom.shared.rooms

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorBody(val error: String = "")

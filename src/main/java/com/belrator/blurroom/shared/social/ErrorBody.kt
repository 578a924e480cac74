/*
 * Serializable wrapper around one error string, visible only inside this module.
 */
package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorBody(val error: String = "")

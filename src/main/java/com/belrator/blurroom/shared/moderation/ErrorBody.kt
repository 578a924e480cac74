/*
 * Serializable holder for one error string; decoding still succeeds when the error field is
 * absent.
 */
package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorBody(val error: String = "")

/*
 * Internal serializable holder of one error message; an absent key decodes as empty.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorBody(val error: String = "")

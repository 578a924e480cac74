package com.belrator.blurroom.shared.rooms

import kotlinx.serialization.Serializable

/**
 * A body lacking the error field still decodes, using the default.
 */
@Serializable
private data class ErrorBody(val error: String = "")

/*
 * Decoded reply carrying one media URL string.
 */
package com.belrator.blurroom.shared.chat

import kotlinx.serialization.Serializable

/**
 * A reply without url decodes to the default instead of failing.
 */
@Serializable
internal data class MediaUrlResponse(val url: String = "")

/*
 * Serializable payload carrying a terms version as a Long; decoding fails if the version is
 * missing.
 */
package com.belrator.blurroom.shared.rooms

import kotlinx.serialization.Serializable

@Serializable internal data class TermsBody(val version: Long)

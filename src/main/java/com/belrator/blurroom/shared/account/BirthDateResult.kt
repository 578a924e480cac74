/*
 * Serializable result whose adult flag falls back to false when absent.
 */
package com.belrator.blurroom.shared.account

import kotlinx.serialization.Serializable

@Serializable
internal data class BirthDateResult(val adult: Boolean = false)

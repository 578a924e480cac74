/*
 * Serializable payload that carries a birth date as an unvalidated plain string.
 */
package com.belrator.blurroom.shared.account

import kotlinx.serialization.Serializable

@Serializable
internal data class BirthDateBody(val birthDate: String)

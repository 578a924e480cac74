/*
 * Serializable, module-internal body that pairs a phone string with a code string.
 */
package com.belrator.blurroom.shared.account

import kotlinx.serialization.Serializable

@Serializable
internal data class PhoneCodeBody(val phone: String = "", val code: String = "")

/*
 * Serializable body holding one fromUserId string, visible only within this module.
 */
package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

@Serializable internal data class AcceptBody(val fromUserId: String)

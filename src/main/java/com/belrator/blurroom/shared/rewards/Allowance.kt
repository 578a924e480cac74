/*
 * Serializable quota record; remaining uses are derived, not stored.
 */
package com.belrator.blurroom.shared.rewards

import kotlinx.serialization.Serializable

@Serializable
data class Allowance(
    val used: Int = 0,
    val limit: Int = 0,
    val bonus: Int = 0,
    val resetsAt: Long = 0,
) {
    /**
     * Clamped: limit 2, used 5 gives 0.
     */
    val remaining: Int get() = (limit - used).coerceAtLeast(0)
}

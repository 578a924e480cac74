/*
 * Maps premium status to how many pins stay active.
 */
package com.belrator.blurroom.shared.social

object PinLimits {
    const val FREE = 1
    const val PREMIUM = 5

    fun of(premium: Boolean) = if (premium) PREMIUM else FREE
}

/*
 * Does pure arithmetic on two successive readings and keeps no state between calls.
 */
package com.belrator.blurroom.presentation.screens.rooms

/**
 * Returns how much [next] grew over [previous] when that growth lies between
 * 200 and 4000 and sits within [SLACK] above a multiple of 200, rounded down
 * to that multiple. Returns null otherwise, or when there is no earlier
 * reading ([previous] not positive).
 */
internal object SessionExtension {
    private const val SLACK = 15 // largest remainder allowed off the 200 grid
    fun addedByOther(previous: Int, next: Int): Int? {
        if (previous <= 0) return null
        val delta = next - previous
        if (delta !in 200..4000) return null
        // With previous 1000, next 1610 gives delta 610, remainder 10 ≤ 15 and result 600; next
        // 1620 leaves remainder 20 and returns null.
        return if (delta % 200 <= SLACK) delta - delta % 200 else null
    }
}

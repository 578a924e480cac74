/*
 * Maps total XP to a level capped at MAX_LEVEL and reports progress within that level. levelFor
 * walks the thresholds upward, and progress reuses it to find the bounds of the current band.
 */
package com.belrator.blurroom.shared.profile

/**
 * Profil XP kuralı: seviye eşiği `50 * seviye * (seviye - 1)` XP — düşük seviyeler hızlı geçilir, üst seviyeler zorlaşır.
 */
object Levels {

    const val MAX_LEVEL = 20

    /** [level] seviyesine ulaşmak için gereken toplam XP. */
    fun threshold(level: Int): Long = 50L * level * (level - 1)

    /** Verilen toplam XP için seviye (1 … [MAX_LEVEL]). */
    fun levelFor(xp: Long): Int {
        var level = 1
        // For example, 250 XP passes threshold(2)=100 but not threshold(3)=300, so the level is 2.
        // Negative XP stays at level 1.
        while (level < MAX_LEVEL && xp >= threshold(level + 1)) level++
        return level
    }

    /** Bir sonraki seviyeye ilerleme özeti. */
    fun progress(xp: Long): Progress {
        val level = levelFor(xp)
        val current = threshold(level)
        // At the cap, needed is 0, so fraction reports 1 and toNext reports 0.
        if (level >= MAX_LEVEL) return Progress(level, 0L, 0L)
        val nextThreshold = threshold(level + 1)
        return Progress(
            level = level,
            intoLevel = xp - current,
            needed = nextThreshold - current,
        )
    }

    data class Progress(
        val level: Int,
        /** Mevcut seviyede kazanılan XP. */
        val intoLevel: Long,
        /** Mevcut seviyeyi doldurmak için gereken XP (üst sınırda 0). */
        val needed: Long,
    ) {
        val toNext: Long get() = (needed - intoLevel).coerceAtLeast(0L)
        val fraction: Float
            get() = if (needed <= 0L) 1f else (intoLevel.toFloat() / needed).coerceIn(0f, 1f)
    }
}

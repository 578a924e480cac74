/*
 * Resolves gold prices by key. A price set through update wins, then the built-in default, then 0
 * for an unknown key. Prices live in a Compose snapshot state map, so composables that read them
 * recompose after an update. Both of and the named getters read through this map.
 */
package com.belrator.blurroom.utils

import androidx.compose.runtime.mutableStateMapOf

object GoldPrices {

    const val CREATE_ROOM = "CREATE_ROOM"
    const val EXTEND_SESSION = "EXTEND_SESSION"
    const val SPEAK = "SPEAK"
    const val EXTRA_FRIEND_REQUEST = "EXTRA_FRIEND_REQUEST"
    const val RENAME_ROOM = "RENAME_ROOM"
    const val RENAME_SELF_EARLY = "RENAME_SELF_EARLY"
    const val EXTEND_CHAT_TIMER = "EXTEND_CHAT_TIMER"
    const val PHOTO_OPEN = "PHOTO_OPEN"
    const val CALL_EXTEND = "CALL_EXTEND"
    const val ROOM_THEME = "ROOM_THEME"

    val DEFAULTS: Map<String, Int> = mapOf(
        CREATE_ROOM to 5,
        EXTEND_SESSION to 2,
        SPEAK to 1,
        EXTRA_FRIEND_REQUEST to 1,
        RENAME_ROOM to 3,
        RENAME_SELF_EARLY to 20,
        EXTEND_CHAT_TIMER to 1,
        PHOTO_OPEN to 1,
        CALL_EXTEND to 2,
        ROOM_THEME to 10,
    )

    private val prices = mutableStateMapOf<String, Int>()

    /**
     * For example, before any update of(SPEAK) returns 1. After update(mapOf(SPEAK to 3)) it
     * returns 3, and of("X") returns 0.
     */
    fun of(key: String): Int = prices[key] ?: DEFAULTS[key] ?: 0

    val createRoom: Int get() = of(CREATE_ROOM)

    val extendSession: Int get() = of(EXTEND_SESSION)

    val speak: Int get() = of(SPEAK)

    val extraFriendRequest: Int get() = of(EXTRA_FRIEND_REQUEST)

    val renameRoom: Int get() = of(RENAME_ROOM)

    val renameSelfEarly: Int get() = of(RENAME_SELF_EARLY)

    val chatExtend: Int get() = of(EXTEND_CHAT_TIMER)

    val photoOpen: Int get() = of(PHOTO_OPEN)

    val callExtend: Int get() = of(CALL_EXTEND)

    val roomTheme: Int get() = of(ROOM_THEME)

    fun update(fresh: Map<String, Int>) {
        // Keys missing from DEFAULTS and prices of zero or less are ignored. Entries are never
        // removed, so an earlier override stays in place.
        fresh.forEach { (key, price) -> if (key in DEFAULTS && price > 0) prices[key] = price }
    }
}

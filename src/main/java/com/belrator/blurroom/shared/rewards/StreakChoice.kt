/*
 * Streak reward options, each pairing a wire string with Turkish title and detail text that is
 * passed through L.
 */
package com.belrator.blurroom.shared.rewards

import com.belrator.blurroom.i18n.L

enum class StreakChoice(val wire: String, titleTr: String, detailTr: String) {
    GOLD("gold", "10 altın", "Bakiyene hemen eklenir"),
    ROOM("room", "1 ek oda hakkı", "Ücretsiz hakkın bitince altın yerine kullanılır"),
    FRIENDS("friends", "5 ek arkadaşlık isteği", "Günlük sınır dolunca altın yerine kullanılır");

    private val titleTr = titleTr
    private val detailTr = detailTr

    /**
     * Recomputed through L on every access rather than stored once.
     */
    val title: String get() = L(titleTr)
    val detail: String get() = L(detailTr)
}

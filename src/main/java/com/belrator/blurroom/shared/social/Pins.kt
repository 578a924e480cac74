/*
 * Holds pinned friend and chat id lists; active keeps the leading ones, e.g. three friends without
 * premium keep only the first.
 */
package com.belrator.blurroom.shared.social

// ---- Saf model ----
data class Pins(val friends: List<String> = emptyList(), val chats: List<String> = emptyList()) {
    fun of(kind: PinKind) = if (kind == PinKind.FRIEND) friends else chats

    // Ücretsiz/premium sınırına göre listenin baştaki aktif kısmı.
    fun active(kind: PinKind, premium: Boolean): List<String> =
        of(kind).take(PinLimits.of(premium))
}

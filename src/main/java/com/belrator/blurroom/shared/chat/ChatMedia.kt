package com.belrator.blurroom.shared.chat

/** Çoklu ortam mesajları (fotoğraf / GIF / ses) için ortak istemci sabitleri. */
object ChatMedia {
    /** Fotoğrafın en uzun kenarı için üst sınır. */
    const val PHOTO_MAX_EDGE = 1600

    /** Fotoğrafı açmanın bedeli. */
    const val PHOTO_OPEN_COST = 1

    /** Sesli not üst sınırı (ms). */
    const val VOICE_MAX_MS = 120_000L

    /** Sesli not alt sınırı (ms). */
    const val VOICE_MIN_MS = 1_000L
}

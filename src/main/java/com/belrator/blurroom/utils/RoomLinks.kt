package com.belrator.blurroom.utils

object RoomLinks {
    const val HOST = "go.roomlink.example"

    private const val PREFIX = "/r/"
    private val ROOM_ID = Regex("^[A-Za-z0-9_-]{1,128}$")

    fun roomUrl(roomId: String, lang: String): String {
        val code = if (lang == "en") "en" else "tr"
        return "https://$HOST$PREFIX$roomId?lang=$code"
    }

    fun roomIdFrom(url: String): String? {
        val withoutScheme = url.substringAfter("://", "")
        if (!withoutScheme.startsWith("$HOST$PREFIX")) {
            return null
        }
        val raw = withoutScheme.removePrefix("$HOST$PREFIX")
            .substringBefore('?')
            .substringBefore('#')
            .trimEnd('/')
        // An empty id or one longer than 128 characters yields null.
        return raw.takeIf { ROOM_ID.matches(it) }
    }
}

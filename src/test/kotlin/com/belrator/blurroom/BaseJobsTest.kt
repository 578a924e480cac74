/*
 * Plain JUnit checks without a runner: L's lookup by `AppLanguage.code`, the `RoomLinks` round
 * trip and the `Cooldown` window.
 */
package com.belrator.blurroom

import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.shared.time.Cooldown
import com.belrator.blurroom.utils.RoomLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BaseJobsTest {

    @Test
    fun turkishTextWithPlaceholderShowsInEnglish() {
        // Under "en", L swaps the Turkish source for its English text and then fills {0} with 503.
        // `finally` restores "tr", so a failure here cannot leak the language into later tests.
        AppLanguage.code = "en"
        try {
            assertEquals("Server error (503)", L("Sunucu hatası ({0})", 503))
        } finally {
            AppLanguage.code = "tr"
        }
        assertEquals("Sunucu hatası (503)", L("Sunucu hatası ({0})", 503))
    }

    @Test
    fun roomLinkIsBuiltAndParsedBack() {
        val url = RoomLinks.roomUrl("room_42-a", "en")
        assertEquals("room_42-a", RoomLinks.roomIdFrom(url))
        // An id with an encoded space gives null rather than a partial id.
        assertNull(RoomLinks.roomIdFrom("https://${RoomLinks.HOST}/r/bad%20id?lang=tr"))
    }

    @Test
    fun roomChatCooldownBlocksUntilItsWindowEnds() {
        var clock = 10_000L
        // The clock lambda reads `clock`, so the test moves time by assignment instead of
        // sleeping.
        val cooldown = Cooldown(Cooldown.ROOM_CHAT_MS) { clock }
        assertTrue(cooldown.tryConsume())
        clock = 11_999L
        // 1,999 ms after the first use the window is still open, so the attempt is refused.
        assertFalse(cooldown.tryConsume())
        clock = 12_000L
        // At 2,000 ms after the first use, this passes. The window therefore ends exactly at start
        // plus `ROOM_CHAT_MS`.
        assertTrue(cooldown.tryConsume())
    }
}

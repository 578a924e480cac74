/*
 * Seeds a rewards document with a six-day streak ending yesterday in the istanbul zone, then
 * composes DailyRewardsHost and waits for the seventh-day heading. It then checks that the GOLD
 * choice is offered and that the stored streak is now 7.
 */
package com.belrator.blurroom.presentation.screens.rewards

import com.belrator.blurroom.ScreenTest
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import com.belrator.blurroom.shared.rewards.StreakChoice
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.backend.istanbul
import java.time.LocalDate

class DailyRewardsHostTest : ScreenTest() {

    /** The overlay checks in; on the 7th day it offers the reward choice. */
    @Test
    fun seventhDayOffersTheRewardChoice() {
        val uid = signUp()
        runBlocking {
            Firebase.firestore.document("rewards/$uid")
                .set(mapOf("lastDay" to LocalDate.now(istanbul).minusDays(1).toString(), "streak" to 6))
        }
        compose.setContent { BlurRoomTheme { DailyRewardsHost() } }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("7 gün tamam!").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(StreakChoice.GOLD.title).assertExists()
        val rewards = runBlocking { Firebase.firestore.document("rewards/$uid").get().encodedData() as Map<*, *> }
        assertEquals(7, (rewards["streak"] as Number).toInt())
    }
}

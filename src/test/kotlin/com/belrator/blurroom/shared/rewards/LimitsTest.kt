/*
 * Signs up a premium user and checks that the limits loaded by RewardsViewModel carry the premium
 * daily caps from Constants. The monthly free-room limit uses a constant that has no premium
 * variant.
 */
package com.belrator.blurroom.shared.rewards

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.presentation.screens.rewards.RewardsViewModel
import com.belrator.blurroom.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LimitsTest : BackendTest() {
    @Test
    fun premiumLimitsReachTheRewardsScreen() {
        signUp("isPremium" to true)
        val model = koin<RewardsViewModel>()
        model.loadReferral()
        val limits = awaitMain { model.state.value.limits }
        assertTrue(limits.isPremium)
        assertEquals(Constants.SPEAK_FREE_PER_DAY_PREMIUM, limits.speak.limit)
        // A fresh user has used no extends, so the remaining count equals the full premium
        // allowance.
        assertEquals(Constants.EXTEND_FREE_PER_DAY_PREMIUM, limits.freeExtends.remaining)
        assertEquals(Constants.PREMIUM_DAILY_FRIEND_REQUEST_LIMIT, limits.friendRequests.limit)
        assertEquals(Constants.FREE_ROOMS_PER_MONTH, limits.freeRooms.limit)
    }
}

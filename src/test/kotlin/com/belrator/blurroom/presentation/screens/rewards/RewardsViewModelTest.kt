/*
 * Backend tests for RewardsViewModel and RewardsRepository: the daily check-in streak with its
 * seventh-day claim, a rewarded-ad credit the model polls for, and referral codes limited per user
 * and per device. gold reads goldBalance straight from the user document and treats a missing
 * field as 0. The ad test registers CurrentActivity and builds an Activity, and it waits with
 * awaitWithClock so the looper's delays can pass.
 */
package com.belrator.blurroom.presentation.screens.rewards

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.provider.Settings
import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.service.CurrentActivity
import com.belrator.blurroom.shared.rewards.RewardsRepository
import com.belrator.blurroom.shared.rewards.StreakChoice
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.istanbul
import java.time.Duration
import java.time.LocalDate

class RewardsViewModelTest : BackendTest() {
    private fun gold(uid: String) = runBlocking {
        (Firebase.firestore.document("users/$uid").get().encodedData() as Map<*, *>)["goldBalance"] as? Number
    }?.toInt() ?: 0

    /** Check-in is once a day; the 7th day gives a reward chosen once. */
    @Test
    fun checkInThenStreakClaim() {
        val uid = signUp()
        // Six days in a row behind the user: today is the 7th.
        runBlocking {
            Firebase.firestore.document("rewards/$uid")
                .set(mapOf("lastDay" to LocalDate.now(istanbul).minusDays(1).toString(), "streak" to 6))
        }
        // On day 7, checkIn reports event "advanced" with dayInCycle 7 and sets showClaim. It also
        // gives a pendingRewardId, which is kept for the repeat claim below.
        val model = koin<RewardsViewModel>()
        model.checkIn()
        val status = awaitMain { model.state.value.status }
        assertEquals("advanced", status.event)
        assertEquals(7, status.dayInCycle)
        assertTrue(model.state.value.showClaim)
        val rewardId = status.pendingRewardId!!

        model.claim(StreakChoice.GOLD)
        awaitMain { model.state.value.message?.takeIf { "7. gün" in it } }
        // Choosing GOLD on the seventh day takes a new account from no gold to 10.
        assertEquals(10, gold(uid))

        // Claiming the same reward again gives nothing more; a second check-in the same day is "same".
        val again = runBlocking { koin<RewardsRepository>().claim(rewardId, StreakChoice.GOLD) }.getOrThrow()
        assertTrue(again.alreadyClaimed)
        assertEquals(10, gold(uid))
        assertEquals("same", runBlocking { koin<RewardsRepository>().checkIn() }.getOrThrow().event)
    }

    /** The ad network's verified reward reaches the server, and the app polls until it shows. */
    @Test
    fun rewardedAdCreditIsPolled() {
        val app = RuntimeEnvironment.getApplication()
        // Registered before the Activity is built so the callbacks see it being created.
        app.registerActivityLifecycleCallbacks(CurrentActivity)
        Robolectric.buildActivity(Activity::class.java).setup()
        val uid = signUp()
        val model = koin<RewardsViewModel>()
        model.refresh()
        awaitMain { model.state.value.status }
        model.prepareAd()
        awaitMain { model.state.value.adReady.takeIf { it } }
        model.watchAd()
        // Waits until a message exists and adBusy is false, so the value read is the ad result and
        // not a state from partway through.
        val message = awaitWithClock { model.state.value.message?.takeIf { !model.state.value.adBusy } }
        assertEquals("+1 altın · reklam ödülün alındı ✨", message)
        assertEquals(1, gold(uid))
    }

    /** A code is redeemed once per user and once per device. */
    @Test
    fun referralRedeemOncePerDevice() {
        // Fixes ANDROID_ID for every account in this test, so the third user counts as being on
        // the same device as the invitee.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val inviter = signUp()
        val inviterModel = koin<RewardsViewModel>()
        inviterModel.loadReferral()
        val code = awaitMain { inviterModel.state.value.referral }.code

        val invitee = signUp()
        val model = koin<RewardsViewModel>()
        model.redeem(code)
        // The invitee gains 10 gold and the inviter ends at 20. The second redeem by the same
        // invitee adds nothing to either.
        assertEquals("🎉 Davet kodu kabul edildi · +10 altın", awaitMain { model.state.value.message })
        // Clears the message so the next await sees the second answer and not the first.
        model.consumeMessage()
        model.redeem(code)
        assertEquals("Zaten bir davet kodu kullandın", awaitMain { model.state.value.message })
        assertEquals(10, gold(invitee))
        assertEquals(20, gold(inviter))

        signUp()
        val third = koin<RewardsViewModel>()
        third.redeem(code)
        assertEquals("Bu cihazda davet kodu zaten kullanıldı", awaitMain { third.state.value.message })
    }

    /** Like awaitMain, but lets the main looper's clock run, for the app's polling delays. */
    private fun <T : Any> awaitWithClock(value: () -> T?): T {
        // Uses a 20 s wall-clock limit. Each round advances the looper by 100 ms of virtual time
        // and checks the value, then sleeps 10 ms of real time so background work can progress.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}

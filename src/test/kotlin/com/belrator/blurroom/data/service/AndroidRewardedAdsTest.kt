/*
 * Loads and shows a rewarded ad through AndroidRewardedAds under Robolectric and expects the
 * Earned outcome. isLoaded is true after load and false once the ad has been shown.
 * CurrentActivity is registered for lifecycle callbacks before an Activity is built and set up, so
 * it sees that activity start.
 */
package com.belrator.blurroom.data.service

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belrator.blurroom.shared.platform.RewardedAdOutcome
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidRewardedAdsTest {
    @Test
    fun watchedAdIsEarned() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.registerActivityLifecycleCallbacks(CurrentActivity)
        Robolectric.buildActivity(Activity::class.java).setup()
        val ads = AndroidRewardedAds(app)

        assertTrue(ads.load().isSuccess)
        assertTrue(ads.isLoaded)
        assertEquals(RewardedAdOutcome.Earned, ads.show("user-1"))
        // A shown ad is used up; another load is needed before the next show.
        assertFalse(ads.isLoaded)
    }
}

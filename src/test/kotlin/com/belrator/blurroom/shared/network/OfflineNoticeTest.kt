/*
 * Tests AndroidNetworkMonitor.offlineNotice under Robolectric. The active network is given the
 * internet capability, then the registered network callbacks are fired by hand and every emitted
 * value is recorded.
 */
package com.belrator.blurroom.shared.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineNoticeTest {
    @Test
    fun losingTheNetworkShowsTheOfflineNotice() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork
        shadowOf(connectivity).setNetworkCapabilities(
            network,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            },
        )
        val notices = mutableListOf<Boolean>()
        // Unconfined with UNDISPATCHED runs the collector at once up to its first suspension, so
        // the monitor's callback is registered before the callbacks below fire.
        val job = launch(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) {
            AndroidNetworkMonitor(app).offlineNotice().collect { notices += it }
        }

        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network!!) }
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network!!) }

        // One value per callback: false after onAvailable and true after onLost.
        assertEquals(listOf(false, true), notices)
        // The collector never completes on its own, so it is cancelled to let runBlocking return.
        job.cancel()
    }
}

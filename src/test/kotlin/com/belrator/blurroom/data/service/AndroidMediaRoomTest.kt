/*
 * Under Robolectric, creates a media room with the speaker off, connects it and turns on the
 * microphone. It then waits for localSpeaking to report true. The state must be CONNECTED after
 * connect and DISCONNECTED after close.
 */
package com.belrator.blurroom.data.service

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidMediaRoomTest {
    @Test
    fun connectedRoomPublishesTheMicrophone() = runBlocking {
        val room = AndroidMediaRoomFactory(ApplicationProvider.getApplicationContext()).create(speaker = false)
        // Started undispatched on Unconfined, the collector subscribes at once, before connect and
        // setMicrophoneEnabled run, so an early true emission cannot be missed.
        val speaking = async(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) {
            room.localSpeaking.first { it }
        }

        room.connect("wss://media.example.invalid", "token")
        assertEquals(MediaRoomState.CONNECTED, room.state)
        room.setMicrophoneEnabled(true)

        // The five-second bound turns a room that never reports speaking into a failure instead of
        // a hang.
        assertTrue(withTimeout(5_000) { speaking.await() })
        room.close()
        assertEquals(MediaRoomState.DISCONNECTED, room.state)
    }
}

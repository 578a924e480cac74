package com.belrator.blurroom

import android.app.NotificationManager
import com.belrator.blurroom.data.repository.AuthRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.utils.FcmNotificationHelper
import com.belrator.blurroom.utils.RoomLinks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushMessagingServiceTest : BackendTest() {
    @Test
    fun roomInvitePushShowsNotificationThatOpensTheRoom() {
        val uid = signUp()
        runBlocking {
            koin<UserRepository>().updateFcmToken(uid, koin<AuthRepository>().currentPushToken())
            FcmNotificationHelper.notifyRoomInvite(uid, "ali", uid, "Sohbet", "room42")
        }
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        val notification = awaitMain { manager.allNotifications.firstOrNull() }
        assertEquals("Oda Daveti 🎙️", notification.extras.getString("android.title"))
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals("room42", RoomLinks.roomIdFrom(open.dataString!!))
    }
}

package com.belrator.blurroom

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.belrator.blurroom.data.repository.AuthRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.utils.FcmNotificationHelper
import com.belrator.blurroom.utils.RoomLinks
import com.belrator.blurroom.utils.getString
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppLaunch() {
    @Test
    fun startsOnWelcomeSignedOutAndOnMainSignedIn() {
        launch()
        awaitText(L("Hesap oluştur"))
        signIn("ayse")
        launch()
        awaitText(getString("rooms", AppLanguage.code))
        awaitText(getString("profile", AppLanguage.code))
    }

    @Test
    fun pushWithRoomIdOpensTheRoom() {
        val uid = signIn("ayse")
        seedRoom("r1", "Gece Sohbeti", uid)
        val app = launch()
        runBlocking {
            koin<UserRepository>().updateFcmToken(uid, koin<AuthRepository>().currentPushToken())
            FcmNotificationHelper.notifyRoomInvite(uid, "ali", uid, "davet", "r1")
        }
        val notifications = shadowOf(app.get().getSystemService(NotificationManager::class.java))
        compose.waitUntil(10_000) { notifications.allNotifications.isNotEmpty() }
        // Tapping the notification opens its intent.
        app.newIntent(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        awaitText("Gece Sohbeti")
    }

    @Test
    fun roomLinkOpensTheRoom() {
        val uid = signIn("ayse")
        seedRoom("r1", "Gece Sohbeti", uid)
        val app = launch()
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(RoomLinks.roomUrl("r1", "tr"))))
        awaitText("Gece Sohbeti")
    }
}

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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.net.ConnectivityManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import org.robolectric.RuntimeEnvironment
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
        val notifications = shadowOf(app.get().application.getSystemService(NotificationManager::class.java))
        // The push arrives on the main looper, which waitUntil alone does not run.
        awaitMain { notifications.allNotifications.isNotEmpty() }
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
        // The room's audio runs in the foreground service while the room is open.
        assertEquals(RoomAudioService::class.java.name, shadowOf(app.get().application).nextStartedService.component!!.className)
    }

    @Test
    fun whileInForegroundMarksOnlineAndCopiesTheLanguage() {
        val uid = signIn("ayse")
        val app = launch()
        val users = Firebase.firestore.collection("users")
        awaitMain { runBlocking { users.document(uid).get().get<Boolean?>("isOnline") } == true }
        awaitMain { runBlocking { Firebase.firestore.collection("user_private").document(uid).get().get<String?>("language") } == AppLanguage.code }
        app.pause().stop()
        awaitMain { runBlocking { users.document(uid).get().get<Boolean?>("isOnline") } == false }
    }

    @Test
    fun offlineDialogShowsWithoutNetworkAndClosesWhenItComes() {
        launch(online = false)
        awaitText(L("İnternet bağlantısı yok"))
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        compose.waitUntil(10_000) { texts().none { L("İnternet bağlantısı yok") in it } }
    }

    @Test
    fun backAtTheRootAsksToExit() {
        val app = launch()
        app.get().onBackPressedDispatcher.onBackPressed()
        awaitText(L("Uygulamadan çıkmak istediğinize emin misiniz?"))
        compose.onNodeWithText(L("Evet")).performClick()
        assertTrue(app.get().isFinishing)
    }
}

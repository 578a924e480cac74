/*
 * Runs MainActivity end to end under Robolectric via AppLaunch. Each test creates users and
 * Firestore documents directly through Firebase, launches the app, and drives the screen by texts
 * from L and getString, so the texts match the current `AppLanguage`. Some tests act as a second
 * user by posting to the backend over HTTP with that user's ID token. Effects outside Compose are
 * read through Robolectric shadows: notifications, clipboard, started services, connectivity
 * callbacks and the activity finishing.
 */
package com.belrator.blurroom

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.utils.RoomLinks
import com.belrator.blurroom.utils.getString
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.net.ConnectivityManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import dev.gitlive.firebase.auth.auth
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppLaunch() {
    @Test
    fun startsOnWelcomeSignedOutAndOnMainSignedIn() {
        // The first launch has no signed-in user and shows the sign-up screen. `signIn` then
        // leaves ayse signed in, and the second `launch` tears down the first activity and starts
        // the main screen.
        launch()
        awaitText(L("Hesap oluştur"))
        signIn("ayse")
        launch()
        awaitText(getString("rooms", AppLanguage.code))
        awaitText(getString("profile", AppLanguage.code))
    }

    /** Calls the backend stand-in as the user whose ID token is [idToken] (another user than the device's). */
    private fun post(idToken: String, path: String, body: String) {
        // The base URL is the system property that AppLaunch sets before any test.
        val http = URL("${System.getProperty("blurroom.backend")}/$path").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Authorization", "Bearer $idToken")
        // Writing the body sends the request. `responseCode` then waits for the reply, and any
        // status other than 200 fails the test.
        http.outputStream.use { it.write(body.encodeToByteArray()) }
        assertEquals(200, http.responseCode)
    }

    /** After a login the device gets ali's room invite as a push whose tap opens the room, then his friend request. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun afterLoginInvitesAndFriendRequestsArriveAsPushes() {
        val ali = signIn("ali")
        // Ali's token is taken now, because the next `signIn` makes ayse the current user.
        val aliToken = runBlocking { Firebase.auth.currentUser!!.getIdToken(false)!! }
        val ayse = signIn("ayse")
        val email = Firebase.auth.currentUser!!.email!!
        // Signing out makes the app start signed out, so the login below goes through the UI as a
        // real user's would.
        runBlocking { Firebase.auth.signOut() }
        seedRoom("r1", "Gece Sohbeti", ali)
        val app = launch()
        // The screen size is fixed by the qualifiers. The scroll brings the login link into view
        // before it is clicked.
        compose.onNodeWithText(L("Zaten hesabım var · Giriş yap")).performScrollTo().performClick()
        compose.onNodeWithText(getString("email", AppLanguage.code)).performTextInput(email)
        compose.onNodeWithText(getString("password", AppLanguage.code)).performTextInput("secret1")
        compose.onNodeWithText(getString("login", AppLanguage.code)).performClick()
        awaitText(getString("rooms", AppLanguage.code))

        // Ali invites ayse to the room r1 seeded above, acting as himself through his own token.
        post(aliToken, "rooms/invite", """{"roomId":"r1","toUserId":"$ayse"}""")
        val notifications = shadowOf(app.get().application.getSystemService(NotificationManager::class.java))
        // The push arrives on the main looper, which waitUntil alone does not run.
        awaitMain { notifications.allNotifications.isNotEmpty() }
        // Tapping the notification opens its intent.
        app.newIntent(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        awaitText("Gece Sohbeti")
        post(aliToken, "social/friend-request", """{"toUserId":"$ayse"}""")
        // This uses `any` with a title match because the invite notification is still posted
        // alongside the friend request.
        awaitMain { notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Yeni Arkadaşlık İsteği 👋" } }
    }

    /** Settings shows my account id; tapping it copies the id and says so. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun settingsCopiesTheAccountId() {
        val uid = signIn("ayse")
        launch()
        compose.onNodeWithText(getString("profile", AppLanguage.code)).performClick()
        // Settings lies inside the profile's scrollable container, which is found by its scroll
        // action.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(L("Ayarlar")))
        compose.onNodeWithText(L("Ayarlar")).performClick()
        compose.onNodeWithText(L("Hesap kimliği")).performScrollTo().performClick()
        awaitText("Kimlik kopyalandı")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        // The clip's first item must be exactly the signed-in uid.
        assertEquals(uid, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun roomLinkOpensTheRoom() {
        val uid = signIn("ayse")
        seedRoom("r1", "Gece Sohbeti", uid)
        val app = launch()
        // A VIEW intent with a room URL reaches the running activity, as a link opened from
        // outside would.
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
        // While the app is in the foreground, both the users document's `isOnline` and the
        // `user_private` language must be written.
        awaitMain { runBlocking { users.document(uid).get().get<Boolean?>("isOnline") } == true }
        awaitMain { runBlocking { Firebase.firestore.collection("user_private").document(uid).get().get<String?>("language") } == AppLanguage.code }
        // Pausing and stopping sends the app to the background, after which `isOnline` must turn
        // false.
        app.pause().stop()
        awaitMain { runBlocking { users.document(uid).get().get<Boolean?>("isOnline") } == false }
    }

    @Test
    fun offlineDialogShowsWithoutNetworkAndClosesWhenItComes() {
        // With `online = false`, the default network keeps no internet capability, so the app
        // starts offline.
        launch(online = false)
        awaitText(L("İnternet bağlantısı yok"))
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // Calling `onAvailable` on every registered callback simulates the network returning.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        compose.waitUntil(10_000) { texts().none { L("İnternet bağlantısı yok") in it } }
    }

    @Test
    fun backAtTheRootAsksToExit() {
        val app = launch()
        // A back press on the root screen is not allowed to finish the activity at once.
        app.get().onBackPressedDispatcher.onBackPressed()
        awaitText(L("Uygulamadan çıkmak istediğinize emin misiniz?"))
        compose.onNodeWithText(L("Evet")).performClick()
        // Only confirming the dialog finishes the activity.
        assertTrue(app.get().isFinishing)
    }
}

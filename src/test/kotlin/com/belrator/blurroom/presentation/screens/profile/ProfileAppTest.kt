/*
 * Launches the whole app on a phone-sized Robolectric screen, signs in, and opens the profile tab
 * by its label in the current language. One test checks that opening the notifications panel marks
 * every stored notification as read. The other seeds a two-day chat sanction and checks that the
 * status card shows its label and the time left as one text.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belrator.blurroom.AppLaunch
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.utils.FcmNotificationHelper
import com.belrator.blurroom.utils.getString
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.annotation.Config

/** The profile tab from the app's start on a phone. */
@Config(qualifiers = "w411dp-h891dp")
class ProfileAppTest : AppLaunch() {
    private val db get() = Firebase.firestore

    private fun openProfile() {
        launch()
        compose.onNodeWithText(getString("profile", AppLanguage.code)).performClick()
    }

    @Test
    fun openingTheNotificationsMarksThemRead() {
        val me = signIn("ayse")
        runBlocking { FcmNotificationHelper.notifyPoke("friend1", "ali", me) }
        openProfile()
        compose.onAllNodesWithContentDescription(L("Bildirimler")).onFirst().performClick()
        awaitText("ali")
        // Retried until every notification document has read set to true.
        awaitMain { runBlocking { db.collection("notifications").get().documents.all { it.get<Boolean>("read") } } }
    }

    @Test
    fun theStatusCardTellsTheTimeLeftOnce() {
        val me = signIn("ayse")
        runBlocking {
            db.collection("sanctions").document("chat_$me").set(mapOf<String, Any?>("userId" to me, "type" to "chat", "active" to true,
                "until" to Timestamp(System.currentTimeMillis() / 1000 + 2 * 86_400, 0), "reason" to "", "permanent" to false, "auto" to false))
        }
        openProfile()
        awaitText(L("{0} gün kaldı", 2))
        // The time-left text may match more than one node, but exactly one node must hold the
        // sanction label joined to it with " · ".
        compose.onNodeWithText("Mesaj yasağı · " + L("{0} gün kaldı", 2)).assertExists()
    }
}

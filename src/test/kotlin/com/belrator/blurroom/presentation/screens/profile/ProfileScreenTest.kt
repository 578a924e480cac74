package com.belrator.blurroom.presentation.screens.profile

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.compose.rememberNavController
import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.presentation.navigation.InAppNotice
import com.belrator.blurroom.presentation.navigation.InAppNotices
import com.belrator.blurroom.presentation.navigation.LiveNoticeFeed
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import com.belrator.blurroom.utils.FcmNotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ProfileScreenTest : BackendTest() {
    val compose = createComposeRule()

    // As in BlurRoomThemeTest: the activity the compose rule starts, and the Compose resources' context.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.belrator.blurroom.resources.AndroidContextProvider")
        }
    }).around(compose)

    @Test
    fun profileShowsMyUserBioAndFriends() {
        signUp("username" to "derya", "starCount" to 3, "bio" to "Eski şarkılar")
        compose.setContent { BlurRoomTheme { ProfileScreen(rememberNavController()) } }
        compose.waitUntil(10_000) { compose.onAllNodes(hasTextExactly("derya")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Eski şarkılar").assertExists()
        compose.onNodeWithText("3 yıldız").assertExists()
    }

    @Test
    fun bannerFeedPostsANewPokeForMe() {
        val me = signUp()
        val seen = mutableListOf<InAppNotice>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { InAppNotices.events.collect { seen += it } }
        InAppNotices.foreground = true
        try {
            compose.setContent { LiveNoticeFeed(me) { null } }
            compose.waitForIdle()
            runBlocking { FcmNotificationHelper.notifyPoke("friend1", "ayse", me) }
            compose.waitUntil(10_000) { seen.isNotEmpty() }
            assertEquals("poke", seen.single().type)
        } finally {
            InAppNotices.foreground = false
            scope.cancel()
        }
    }
}

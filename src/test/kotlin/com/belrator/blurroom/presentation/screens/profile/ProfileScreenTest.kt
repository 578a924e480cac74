/*
 * Compose tests for the profile screen and the in-app notice feed. The first seeds the new user's
 * username, bio and star count and checks all three render. The second collects
 * InAppNotices.events, sets foreground, shows LiveNoticeFeed for the user, and expects exactly one
 * poke notice after a poke is created.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.ScreenTest
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.compose.rememberNavController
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
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileScreenTest : ScreenTest() {

    @Test
    fun profileShowsMyUserBioAndFriends() {
        signUp("username" to "derya", "starCount" to 3, "bio" to "Eski şarkılar")
        compose.setContent { BlurRoomTheme { ProfileScreen(rememberNavController()) } }
        // hasTextExactly matches only a node whose whole text is the username, not texts that
        // merely contain it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasTextExactly("derya")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Eski şarkılar").assertExists()
        compose.onNodeWithText("3 yıldız").assertExists()
    }

    @Test
    fun bannerFeedPostsANewPokeForMe() {
        val me = signUp()
        val seen = mutableListOf<InAppNotice>()
        // An Unconfined launch runs the collector at once up to its first suspension, so it is
        // subscribed before the feed is composed.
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

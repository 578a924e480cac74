/*
 * Renders RoomDetailScreen on its own, inside the app theme and a fresh ActiveRoomController,
 * against room live2 in Firestore. openRoom seeds the room with another user already on stage,
 * sets the content, waits until the title shows and, for a visitor, until my uid appears in
 * lobbyUsers. The tests then click through going on stage, saving seats from the manage sheet and
 * sharing the link, and check the stored room or the started intent. room and roomUsers read the
 * stored room back, and onAllNodesWithTextExists is the check used inside waitUntil, which does
 * not fail when nothing matches.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.ScreenTest
import androidx.compose.ui.test.hasContentDescription
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.compose.runtime.CompositionLocalProvider
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import com.belrator.blurroom.presentation.navigation.LocalActiveRoom
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import com.belrator.blurroom.utils.RoomLinks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Test

/** The room screen opens on a room and joins it as a listener; "Sese çık" brings the speaker controls; the share button sends the room link; the owner manages the room from its sheet. */
class RoomDetailScreenTest : ScreenTest() {

    /**
     * Opens the room screen on a room where another user speaks and that they own (or, with [mine],
     * that I own); returns my uid once I am in it.
     */
    private fun openRoom(mine: Boolean = false): String {
        // other is already on stage and owns the room unless mine is set.
        val other = signUp()
        val me = signUp()
        runBlocking {
            Firebase.firestore.document("rooms/live2").set(
                mapOf<String, Any?>("id" to "live2", "name" to "Sohbet", "ownerId" to if (mine) me else other, "capacity" to 5, "currentUsers" to listOf(other), "createdAt" to Timestamp.now()),
            )
        }
        compose.setContent {
            BlurRoomTheme {
                // A new ActiveRoomController for each test, so no room state is shared between
                // tests.
                CompositionLocalProvider(LocalActiveRoom provides ActiveRoomController()) {
                    // "tr" is the language passed to the screen; shareTheRoomLink expects a room
                    // URL built with the same value.
                    RoomDetailScreen("live2", false, rememberNavController(), "tr", onMinimize = {}, onClose = {})
                }
            }
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithTextExists("Sohbet") }
        // Only a visitor is awaited in lobbyUsers; with mine the test goes on as soon as the title
        // shows.
        if (!mine) compose.waitUntil(10_000) { roomUsers("lobbyUsers").contains(me) }
        return me
    }

    @Test
    fun openTheRoomAndGoOnStage() {
        openRoom()
        compose.onNodeWithText("Sese çık").performClick()
        // On stage the screen offers the speaker's controls.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextExists("Dinleyici ol") }
    }

    @Test
    fun ownerSetsTheSeatsFromTheManageSheet() {
        openRoom(mine = true)
        compose.onNodeWithText("Oda yönetimi").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTextExists("Koltuklar") }
        compose.onNodeWithText("Koltuklar").performClick()
        // The seat options appear after the sheet animates, so the test waits for the "7
        // konuşmacı" description before clicking it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("7 konuşmacı")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("7 konuşmacı").performClick()
        compose.onNodeWithText("Kaydet").performClick()
        // Polls the stored room until Save has written capacity 7.
        compose.waitUntil(10_000) { (room()["capacity"] as? Number)?.toInt() == 7 }
    }

    private fun room(): Map<*, *> = runBlocking { Firebase.firestore.document("rooms/live2").get().encodedData() as Map<*, *> }

    @Test
    fun shareTheRoomLink() {
        openRoom()
        compose.onNodeWithContentDescription("Odayı paylaş").performClick()
        // Sharing starts a chooser activity, which Robolectric records instead of launching it.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent inside the chooser, read with the typed getParcelableExtra overload.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(RoomLinks.roomUrl("live2", "tr"), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * A missing or non-list field gives an empty list, so contains() just returns false while the
     * join is pending.
     */
    private fun roomUsers(field: String): List<*> = room()[field] as? List<*> ?: emptyList<Any>()

    /**
     * Unlike onNodeWithText, which fails when no node or several nodes match, this only reports
     * whether any node has the text, so it suits waitUntil polling and titles that appear more
     * than once.
     */
    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextExists(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
}

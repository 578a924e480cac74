package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.ScreenTest
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import com.belrator.blurroom.presentation.navigation.ActiveRoomController
import com.belrator.blurroom.presentation.navigation.LocalActiveRoom
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// The rooms tab: another user's room is listed, and a room created from the tab opens with its
// creator on stage.
@Config(qualifiers = "w411dp-h891dp")
class RoomsScreenTest : ScreenTest() {

    @Test
    fun roomsTabListsRoomsAndCreatesOne() {
        signUp("goldBalance" to 10)
        var created: String? = null
        val rooms = koin<RoomsViewModel>()
        awaitMain { Unit.takeIf { !rooms.isLoading.value } }
        rooms.createRoom("Komşu odası", 4, false) { _, _, id -> created = id }
        awaitMain { created }
        runBlocking { Firebase.auth.signOut() }
        signUp("goldBalance" to 9)

        val activeRoom = ActiveRoomController()
        compose.setContent {
            BlurRoomTheme {
                CompositionLocalProvider(LocalActiveRoom provides activeRoom) {
                    RoomsScreen(rememberNavController(), "tr")
                }
            }
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Komşu odası").fetchSemanticsNodes().isNotEmpty() }

        // The floating create button (its label is not in the merged semantics) is the last button.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onLast().performClick()
        compose.onNode(hasSetTextAction() and hasContentDescription("Oda adı")).performTextInput("Benim odam")
        // The sheet's button comes after the floating one.
        compose.onAllNodes(hasText("Oda oluştur") and hasClickAction()).onLast().performScrollTo().performClick()
        // rooms/create answers over HTTP: wait in real time (the rule's waitUntil runs on the test clock).
        assertTrue(awaitMain { activeRoom.active }.isCreator)
        compose.waitForIdle()
        compose.onNodeWithText("Benim odam", substring = true).assertExists()
        compose.onNodeWithText("4").assertExists()
    }
}

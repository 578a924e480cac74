/*
 * Renders AvatarMarketScreen on a fixed 411×891 dp screen as a freshly signed-up user, clicks
 * through it, then reads that user's Firestore document to check what the taps wrote. showMarket
 * signs up before composing, so the screen loads for that account, and it blocks until the
 * "Baykuş" card shows. One test takes a free item and checks the stored avatarId. The other seeds
 * an accepted friendship, gifts a paid item through the picker and checks the giver's gold.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.belrator.blurroom.ScreenTest
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w411dp-h891dp")
class AvatarMarketScreenTest : ScreenTest() {
    /**
     * Returns the raw field map of users/uid, read synchronously; numbers come back untyped, so
     * callers cast through Number.
     */
    private fun user(uid: String) = runBlocking { Firebase.firestore.document("users/$uid").get().encodedData() as Map<*, *> }

    /**
     * The varargs pass straight to signUp as extra user fields, for example goldBalance to 100;
     * the uid of the new user is returned.
     */
    private fun showMarket(vararg fields: Pair<String, Any?>): String = signUp(*fields).also {
        compose.setContent { BlurRoomTheme { AvatarMarketScreen(rememberNavController()) } }
        // The catalogue fills in asynchronously, so every test waits up to 10 seconds for the
        // first card before clicking.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Baykuş").fetchSemanticsNodes().isNotEmpty() }
    }

    /** The market shows the catalogue; a card opens its detail sheet, whose main action takes and equips it. */
    @Test
    fun cardOpensDetailSheetThatEquips() {
        val uid = showMarket()
        compose.onNodeWithText("Tilki").performClick()
        compose.onNodeWithText("Ücretsiz al ve tak").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Tilki takıldı ✨").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("fox", user(uid)["avatarId"])
    }

    /** The gift picker lists my friends by name; picking one and confirming sends the avatar. */
    @Test
    fun giftPickerSendsToFriend() {
        val friend = signUp()
        val name = user(friend)["username"] as String
        val me = showMarket("goldBalance" to 100)
        // The friendship id is my uid and the friend's joined by an underscore, with status
        // ACCEPTED so the picker can list the friend; it is written after the screen is already
        // open.
        runBlocking { Firebase.firestore.document("friends/${me}_$friend").set(mapOf<String, Any?>("userId" to me, "friendId" to friend, "status" to "ACCEPTED", "addedAt" to Timestamp.now())) }
        compose.onNodeWithText("Baykuş").performClick()
        compose.onNodeWithText("🎁 Arkadaşa hediye et").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(name).performClick()
        compose.onNodeWithText("hediye et").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Baykuş, $name hediye edildi 🎁").fetchSemanticsNodes().isNotEmpty() }
        // The balance started at 100 and ends at 50, so the gifted item cost 50 gold.
        assertEquals(50, (user(me)["goldBalance"] as Number).toInt())
    }
}

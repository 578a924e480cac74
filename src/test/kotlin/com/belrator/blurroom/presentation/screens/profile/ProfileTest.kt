/*
 * Backend tests for ProfileViewModel: bio editing, free and paid username changes, blocking a
 * friend, and scheduling account deletion. Results are read back from Firestore with field, so
 * numeric values are compared after conversion through Number.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.repository.UserRepository
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : BackendTest() {
    private val db get() = Firebase.firestore

    /**
     * Casts the document's encoded data to a map and takes one key. The result is null when the
     * key is absent.
     */
    private fun field(path: String, key: String): Any? = runBlocking { db.document(path).get().encodedData().let { (it as Map<*, *>)[key] } }

    @Test
    fun editingTheBioShowsOnMyProfile() {
        signUp()
        val profile = koin<ProfileViewModel>()
        awaitMain { profile.currentUser.value }
        profile.updateBio("Gece sohbetleri")
        assertEquals("Hakkımda yazısı güncellendi", awaitMain { profile.snackbarMessage.value })
        awaitMain { profile.currentUser.value?.bio?.takeIf { it == "Gece sohbetleri" } }
    }

    @Test
    fun usernameChangesFreeOnceAWeekThenForTwentyGold() {
        val me = signUp("goldBalance" to 25)
        val profile = koin<ProfileViewModel>()
        // Turns the callback into a return value: result stays null until the callback runs, and
        // awaitMain waits for it to be set.
        fun change(name: String, payEarly: Boolean): Pair<Boolean, String?> {
            var result: Pair<Boolean, String?>? = null
            profile.changeUsername(name, payEarly) { ok, msg -> result = ok to msg }
            return awaitMain { result }
        }
        // Starting from 25 gold, the first change is free and a second one within the week without
        // paying fails. Paying early costs 20, which leaves 5.
        assertEquals(true to "Kullanıcı adın değişti", change("yeni_ad1", false))
        assertFalse(change("yeni_ad2", false).first)
        assertEquals(true to "Kullanıcı adın değişti · 20 altın", change("yeni_ad2", true))
        assertEquals("yeni_ad2", field("users/$me", "username"))
        assertEquals(5, (field("users/$me", "goldBalance") as Number).toInt())
    }

    @Test
    fun blockingAFriendAlsoEndsTheFriendship() {
        val bob = signUp()
        val ali = signUp()
        runBlocking {
            for ((x, y) in listOf(ali to bob, bob to ali)) {
                db.document("friends/${x}_$y").set(mapOf<String, Any?>("userId" to x, "friendId" to y, "status" to "ACCEPTED", "addedAt" to Timestamp.now()))
            }
        }
        val profile = koin<ProfileViewModel>()
        awaitMain { profile.friends.value.singleOrNull() }
        // ali blocks bob. The block appears in blockedUsers with bob as friendId, and the
        // friendship ends; this is checked on the bob_ali side.
        profile.blockUser(bob)
        assertEquals(bob, awaitMain { profile.blockedUsers.value.singleOrNull() }.friendId)
        awaitMain { profile.friends.value.takeIf { it.isEmpty() } }
        assertFalse(runBlocking { db.document("friends/${bob}_$ali").get().exists })
    }

    @Test
    fun deletionIsScheduledAndCanBeCancelled() {
        val me = signUp()
        var done: Boolean? = null
        koin<ProfileViewModel>().deleteAccount { ok, _ -> done = ok }
        assertTrue(awaitMain { done })
        // Deletion is only scheduled: the user document gains deleteAt, and cancelAccountDeletion
        // must then succeed.
        assertNotNull(field("users/$me", "deleteAt"))
        assertTrue(runBlocking { koin<UserRepository>().cancelAccountDeletion() })
    }
}

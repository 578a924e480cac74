/*
 * Backend tests for friend requests, friendships, pokes and pins. They drive ProfileViewModel,
 * UserSearchViewModel, MessageRepository and PinsRepository, and they seed and read Firestore
 * directly. Request and friendship documents use the id pattern {from}_{to}, and friendships are
 * written in both directions. Tests that change the signed-in user with signInAs fetch
 * ProfileViewModel again after switching.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.shared.social.PinKind
import com.belrator.blurroom.shared.social.PinResult
import com.belrator.blurroom.shared.social.Pins
import com.belrator.blurroom.shared.social.PinsRepository
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FriendsTest : BackendTest() {
    private val db get() = Firebase.firestore

    /**
     * Builds the email from the username field of the user's document and signs in with a fixed
     * password, so it relies on accounts registered with that address and password.
     */
    private fun signInAs(uid: String) = runBlocking {
        val name = db.collection("users").document(uid).get().get<String>("username")
        Firebase.auth.signInWithEmailAndPassword("$name@example.com", "secret1")
    }

    private fun exists(path: String) = runBlocking { db.document(path).get().exists }

    /**
     * Writes ACCEPTED friendship documents in both directions, a_b and b_a, without going through
     * a request. friendUsername is set to the uid.
     */
    private fun befriend(a: String, b: String) = runBlocking {
        for ((x, y) in listOf(a to b, b to a)) {
            db.document("friends/${x}_$y").set(mapOf<String, Any?>("userId" to x, "friendId" to y, "friendUsername" to y, "status" to "ACCEPTED", "addedAt" to Timestamp.now()))
        }
    }

    @Test
    fun requestIsSentSeenOnBothSidesAndAccepted() {
        val bob = signUp()
        val ali = signUp()
        val search = koin<UserSearchViewModel>()
        // ali, signed up last, is the current user, so the request goes from ali to bob.
        search.sendFriendRequest(runBlocking { koin<UserRepository>().getUserByIdSuspend(bob)!! })
        awaitMain { search.sentRequestIds.value.takeIf { bob in it } }
        val mine = koin<ProfileViewModel>()
        assertEquals(bob, awaitMain { mine.sentRequests.value.singleOrNull() }.friendId)

        // As bob, the receiver sees ali's request. Accepting it creates the ali_bob friendship,
        // removes the request document and writes a friend_accepted notification addressed to ali.
        signInAs(bob)
        val profile = koin<ProfileViewModel>()
        assertEquals(ali, awaitMain { profile.friendRequests.value.singleOrNull() }.userId)
        profile.acceptFriendRequest(ali)
        assertEquals(ali, awaitMain { profile.friends.value.singleOrNull() }.friendId)
        assertTrue(exists("friends/${ali}_$bob"))
        assertFalse(exists("friend_requests/${ali}_$bob"))
        val accepted = awaitMain { runBlocking { db.collection("notifications").where { "type" equalTo "friend_accepted" }.get().documents.singleOrNull() } }
        assertEquals(ali, accepted.get<String>("toUserId"))
    }

    @Test
    fun dailyRequestQuotaThenBonusThenGold() = runBlocking {
        val targets = List(8) { signUp() }
        val me = signUp("bonusFriendRequests" to 1)
        val messages = koin<MessageRepository>()
        suspend fun send(i: Int) = messages.sendFriendRequest(me, "me", targets[i], "t$i").first
        repeat(5) { assertTrue(send(it)) }
        assertTrue(send(5)) // the bonus credit
        assertEquals(0, db.document("users/$me").get().get<Int>("bonusFriendRequests"))
        assertFalse(send(6)) // no gold
        db.document("users/$me").set(mapOf("goldBalance" to 1), merge = true)
        assertTrue(send(6))
        assertEquals(0, db.document("users/$me").get().get<Int>("goldBalance"))
    }

    @Test
    fun rejectAndExpiredRequestsAreDeleted() {
        val ali = signUp()
        val cem = signUp()
        val bob = signUp()
        runBlocking {
            // The timestamp is 25 hours old, so cem's request is the one
            // deleteExpiredFriendRequests is expected to remove. ali's request, just written,
            // stays.
            val old = Timestamp(System.currentTimeMillis() / 1000 - 25 * 3600, 0)
            for ((from, at) in listOf(ali to Timestamp.now(), cem to old)) {
                db.document("friend_requests/${from}_$bob").set(mapOf<String, Any?>("userId" to from, "friendId" to bob, "status" to "PENDING", "addedAt" to at))
            }
        }
        val profile = koin<ProfileViewModel>()
        // Both seeded requests must load before rejecting. That way the later singleOrNull and
        // isEmpty waits measure the reject and the expiry cleanup in turn.
        awaitMain { profile.friendRequests.value.takeIf { it.size == 2 } }
        profile.rejectFriendRequest(ali)
        awaitMain { profile.friendRequests.value.singleOrNull() }
        profile.deleteExpiredFriendRequests()
        awaitMain { profile.friendRequests.value.takeIf { it.isEmpty() } }
        assertFalse(exists("friend_requests/${cem}_$bob"))
    }

    @Test
    fun removingAFriendDeletesBothSides() {
        val bob = signUp()
        val ali = signUp()
        befriend(ali, bob)
        val profile = koin<ProfileViewModel>()
        awaitMain { profile.friends.value.singleOrNull() }
        // Runs as ali. The check on the bob_ali document shows that removal deletes the reverse
        // side too.
        profile.removeFriend(bob)
        awaitMain { profile.friends.value.takeIf { it.isEmpty() } }
        assertFalse(exists("friends/${bob}_$ali"))
    }

    @Test
    fun pokeWaitsTwelveHoursUnlessPokedBack() {
        val bob = signUp()
        val ali = signUp()
        befriend(ali, bob)
        // Each poke signs in as the sender and waits for currentUser so the model has a profile
        // loaded. It then returns the first snackbar text.
        fun poke(from: String, to: String): String {
            signInAs(from)
            val profile = koin<ProfileViewModel>()
            awaitMain { profile.currentUser.value }
            profile.pokeFriend(to)
            return awaitMain { profile.snackbarMessage.value }
        }
        assertEquals("🎙️ Sohbet daveti gönderildi!", poke(ali, bob))
        // A repeat poke within the wait is refused. Once bob pokes back, ali can poke again at
        // once, so three poke notifications exist in total.
        assertTrue(poke(ali, bob).startsWith("Tekrar dürtmek için"))
        assertEquals("🎙️ Sohbet daveti gönderildi!", poke(bob, ali))
        assertEquals("🎙️ Sohbet daveti gönderildi!", poke(ali, bob))
        val pokes = runBlocking { db.collection("notifications").where { "type" equalTo "poke" }.get().documents }
        assertEquals(3, pokes.size)
    }

    @Test
    fun pinsStopAtOneFreeAndFivePremium() = runBlocking {
        val me = signUp()
        val pins = koin<PinsRepository>()
        // The limit is checked against the Pins passed in. For example, one existing friend pin
        // blocks a second pin on a free account but not on a premium one. A premium account with
        // five pins is refused a sixth.
        assertEquals(PinResult.Pinned, pins.toggle(me, PinKind.FRIEND, "a", Pins(), premium = false))
        assertTrue(pins.toggle(me, PinKind.FRIEND, "b", Pins(friends = listOf("a")), premium = false) is PinResult.LimitReached)
        assertEquals(PinResult.Pinned, pins.toggle(me, PinKind.FRIEND, "b", Pins(friends = listOf("a")), premium = true))
        assertTrue(pins.toggle(me, PinKind.FRIEND, "f", Pins(friends = listOf("a", "b", "c", "d", "e")), premium = true) is PinResult.LimitReached)
    }
}

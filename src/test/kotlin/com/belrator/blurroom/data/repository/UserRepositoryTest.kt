/*
 * Exercises UserRepository against the backend that BackendTest provides. A created user is
 * observed back with its online flag and its lowercased name. Username availability is checked
 * with and without excluding the caller's own uid, and before sign-up. Blocking is idempotent and
 * shows the same list through the direct read and the cached read. Each test resolves the
 * repository from Koin, and where an account is needed it calls signUp, which returns the new uid.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.model.User
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UserRepositoryTest : BackendTest() {
    @Test
    fun savedUserIsObservedWithItsOnlineStatus() = runBlocking {
        val users = koin<UserRepository>()
        assertTrue(users.createUser(User(uid = "u1", username = "Ayşe")))
        users.updateUserOnlineStatus("u1", true)
        // The flow is filtered on isOnline, so the wait covers the status update written after
        // createUser and not only the creation.
        val seen = withTimeout(5_000) { users.getUserFlow("u1").first { it?.isOnline == true } }!!
        assertEquals("Ayşe", seen.username)
        // usernameLower is derived when the user is saved: "Ayşe" is stored as "ayşe".
        assertEquals("ayşe", seen.usernameLower)
        assertEquals(mapOf("u1" to true), withTimeout(5_000) { users.observeUserPresence(listOf("u1")).first() })
    }

    @Test
    fun takenUsernameIsRefused() = runBlocking {
        val users = koin<UserRepository>()
        val me = signUp("username" to "Kartal", "usernameLower" to "kartal")
        assertEquals(true, users.isUsernameTaken("kartal"))
        // The lookup ignores case, so "Kartal" finds the stored "kartal". exceptUid leaves out the
        // caller's own document, so a user keeping their own name is not refused.
        assertEquals(false, users.isUsernameTaken("Kartal", exceptUid = me))
        assertEquals(false, users.isUsernameTaken("Serçe"))
        signUp()
        // checkUsernameBeforeSignUp returns a nullable result; for the name already held by the
        // first account its available flag is false.
        assertFalse(users.checkUsernameBeforeSignUp("Kartal")!!.available)
        assertTrue(users.checkUsernameBeforeSignUp("Serce")!!.available)
    }

    @Test
    fun blockedUserIsKeptOnceAndCanBeUnblocked() = runBlocking {
        val users = koin<UserRepository>()
        val me = signUp()
        // Read once through the cache, which the block and the unblock must not leave stale.
        assertEquals(emptyList<String>(), users.getUserByIdSuspend(me)!!.blockedUsers)
        assertTrue(users.blockUser(me, "troll").first)
        // Blocking the same uid a second time still reports success in the pair's first value, and
        // the list below holds it only once.
        assertTrue(users.blockUser(me, "troll").first)
        assertEquals(listOf("troll"), users.getUserById(me)!!.blockedUsers)
        assertEquals(listOf("troll"), users.getUserByIdSuspend(me)!!.blockedUsers)
        assertTrue(users.unblockUser(me, "troll"))
        assertEquals(emptyList<String>(), users.getUserById(me)!!.blockedUsers)
        assertEquals(emptyList<String>(), users.getUserByIdSuspend(me)!!.blockedUsers)
    }
}

/*
 * Calls AuthViewModel's callback-based methods and waits for their callbacks through awaitMain.
 * result stores the value passed to its callback and returns it once set. outcome packs the
 * success flag and message into a Pair so both are compared in one assertion. Tests sign up
 * through the base class, sign out with the Firebase client and read raw Firestore fields to check
 * what the view model wrote.
 */
package com.belrator.blurroom.presentation.screens.auth

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.repository.AuthRepository.PasswordResetResult
import com.google.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

// Jobs 1-4, 6 and 12 through AuthViewModel: register (a taken name refused), the live username check,
// a wrong password, the password reset cooldown, log out.
class AuthTest : BackendTest() {
    private val model by lazy { koin<AuthViewModel>() }

    /**
     * start receives a setter, and awaitMain polls until that setter has stored a non-null value,
     * which is why T is limited to non-null types.
     */
    private fun <T : Any> result(start: ((T) -> Unit) -> Unit): T {
        var got: T? = null
        start { got = it }
        return awaitMain { got }
    }

    private fun outcome(start: ((Boolean, String?) -> Unit) -> Unit): Pair<Boolean, String?> =
        result { done -> start { ok, message -> done(ok to message) } }

    private fun field(path: String, name: String): Any? =
        runBlocking { Firebase.firestore.document(path).get().getEncoded(name) }

    /** Signs up a user, signs out and returns the email. */
    private fun existingEmail(): String {
        signUp()
        // The email is read before signing out, because currentUser is null afterwards.
        return Firebase.auth.currentUser!!.email!!.also { runBlocking { Firebase.auth.signOut() } }
    }

    @Test
    fun registerSignsInWithAUserDocumentAndRefusesATakenName() {
        assertEquals(true to null, outcome { model.registerWithEmail("ada@example.com", "secret1", "ada_k", it) })
        val uid = Firebase.auth.currentUser!!.uid
        assertEquals("ada_k", field("users/$uid", "username"))
        // Registration also stores a non-blank fcmToken in user_private for the new uid.
        assertTrue((field("user_private/$uid", "fcmToken") as String).isNotBlank())
        runBlocking { Firebase.auth.signOut() }
        // "Ada_K" is reported taken against the stored "ada_k", so the check ignores case.
        assertEquals(false, runBlocking { model.checkUsername("Ada_K") }!!.available)
        val taken = outcome { model.registerWithEmail("ada2@example.com", "secret1", "Ada_K", it) }
        // The refusal comes with the app's own message and leaves no account signed in.
        assertEquals(false to "Bu kullanıcı adı zaten alınmış, başka bir ad seç", taken)
        assertNull(Firebase.auth.currentUser)
    }

    @Test
    fun loginWithAWrongPasswordGivesTheAppsText() {
        val email = existingEmail()
        // A wrong password yields the app's own text, not the raw Firebase error.
        assertEquals(false to "E-posta veya şifre hatalı", outcome { model.loginWithEmail(email, "wrong12", onResult = it) })
        // "secret1" is the password the existing account accepts, so this login succeeds.
        assertEquals(true to null, outcome { model.loginWithEmail(email, "secret1", onResult = it) })
    }

    @Test
    fun passwordResetSendsOnceThenTheCooldownRefuses() {
        val email = existingEmail()
        assertEquals(PasswordResetResult.Sent, result { model.resetPassword(email, it) })
        assertEquals(PasswordResetResult.TooSoon, result { model.resetPassword(email, it) })
        // Only one reset email reaches FirebaseAuth for the address, so the cooldown stops the
        // second request before it is sent.
        assertEquals(1, FirebaseAuth.getInstance().passwordResetEmails.count { it == email })
    }

    @Test
    fun logoutGoesOfflineAndSignsOut() {
        val uid = signUp("isOnline" to true)
        // logout's completion callback takes no value, so Unit is passed to mark it done.
        result<Unit> { done -> model.logout { done(Unit) } }
        assertNull(Firebase.auth.currentUser)
        // Logging out also sets isOnline to false on the user document.
        assertEquals(false, field("users/$uid", "isOnline"))
    }
}

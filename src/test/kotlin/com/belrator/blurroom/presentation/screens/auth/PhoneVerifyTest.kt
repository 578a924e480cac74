/*
 * Drives PhoneVerifyViewModel through a full phone check twice and expects the user's document to
 * end with phoneVerified true. One run has the app's SMS-code feature on, the other has it off and
 * uses Firebase phone auth. Each test sets AppFeatures first, signs up a user, then gives
 * verifyPhone a lambda that reads the code actually issued. The @After hook calls
 * AppFeatures.update(false) after every test, so the next one starts from the same flags.
 */
package com.belrator.blurroom.presentation.screens.auth

import android.app.Activity
import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.data.service.CurrentActivity
import com.belrator.blurroom.utils.AppFeatures
import com.google.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import standin.backend.sentSmsCode

// Job 9: a phone code verifies and a wrong one fails, on both paths (server SMS, Firebase phone auth).
class PhoneVerifyTest : BackendTest() {
    @After
    fun resetFeatures() = AppFeatures.update(false)

    private fun verifyPhone(uid: String, phone: String, code: () -> String) {
        val model = koin<PhoneVerifyViewModel>()
        model.setPhone(phone)
        model.send()
        awaitMain { model.state.value.takeIf { it.codeSent } }
        // code() runs only after codeSent is seen, so the lambda reads a code that has already
        // been issued.
        val right = code()
        // A certainly wrong code goes in first: 111111 if the real code happens to be 000000,
        // otherwise 000000. This way the error state is reached before the right code is tried.
        model.setCode(if (right == "000000") "111111" else "000000")
        model.verify()
        awaitMain { model.state.value.error }
        model.setCode(right)
        model.verify()
        awaitMain { model.state.value.takeIf { it.done } }
        val user = runBlocking { Firebase.firestore.collection("users").document(uid).get() }
        assertEquals(true, user.get<Boolean?>("phoneVerified"))
    }

    @Test
    fun serverSmsCode() {
        AppFeatures.update(true, smsOtp = true)
        val uid = signUp()
        verifyPhone(uid, "0532 123 45 67") { sentSmsCode(uid)!! }
    }

    @Test
    fun firebasePhoneAuth() {
        AppFeatures.update(true, smsOtp = false)
        // the server's setting too, so an app/hello answer still on its way keeps the Firebase path
        runBlocking { Firebase.firestore.collection("config").document("app").set(mapOf("phoneRequired" to true, "smsOtp" to false)) }
        val app = RuntimeEnvironment.getApplication()
        app.registerActivityLifecycleCallbacks(CurrentActivity)
        // An Activity is built and started after the CurrentActivity callbacks are registered, so
        // those callbacks see a started activity before sign-up and sending.
        Robolectric.buildActivity(Activity::class.java).setup()
        val uid = signUp()
        // FirebaseAuth is asked by the number in international form: 0533 765 43 21 loses its
        // leading 0 and gains +90, giving +905337654321.
        verifyPhone(uid, "0533 765 43 21") { FirebaseAuth.getInstance().lastSmsCode("+905337654321")!! }
    }
}

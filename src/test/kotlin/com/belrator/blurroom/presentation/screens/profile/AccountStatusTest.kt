/*
 * Writes an active, timed chat sanction straight into the sanctions collection for the signed-in
 * user. It then checks that AccountStatusViewModel lists the sanction with its label as
 * appealable, and that a second appeal on the same type gets a different message.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.BackendTest
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountStatusTest : BackendTest() {
    @Test
    fun sanctionShowsAndCanBeAppealedOnce() {
        val me = signUp()
        // Expiry is three days ahead, in epoch seconds with zero nanoseconds; 86_400 is the number
        // of seconds in a day.
        val until = Timestamp(System.currentTimeMillis() / 1000 + 3 * 86_400, 0)
        runBlocking {
            Firebase.firestore.collection("sanctions").document("chat_$me").set(
                mapOf<String, Any?>("userId" to me, "type" to "chat", "active" to true, "until" to until, "reason" to "Hakaret", "permanent" to false, "auto" to false),
            )
        }
        val model = koin<AccountStatusViewModel>()
        val sanction = awaitMain { model.state.value.sanctions.singleOrNull() }
        assertEquals("Mesaj yasağı", sanction.label)
        assertTrue(sanction.appealable)

        var done = false
        model.appeal("chat", "Bu ceza yanlış verildi, kimseye hakaret etmedim.") { done = true }
        awaitMain { done.takeIf { it } }
        assertEquals("İtirazın alındı", model.state.value.message)

        model.appeal("chat", "Bir kez daha itiraz ediyorum, lütfen bakın.") {}
        // Waits for the message to change from the first appeal's text, because the state still
        // holds that text until the second answer arrives.
        awaitMain { model.state.value.message?.takeIf { it != "İtirazın alındı" } }
        assertEquals("Bu cezaya zaten itiraz ettin", model.state.value.message)
    }
}

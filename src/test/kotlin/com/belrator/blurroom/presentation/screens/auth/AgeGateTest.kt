package com.belrator.blurroom.presentation.screens.auth

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.presentation.screens.auth.AgeGateViewModel.Gate
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate

// Job 7: a user without a birth date is asked for it; a minor's date gives the minor gate, whose
// delete choice removes the account and signs out.
class AgeGateTest : BackendTest() {
    @Test
    fun minorBirthDateGivesTheMinorGate() {
        val uid = signUp()
        val model = koin<AgeGateViewModel>()
        awaitMain { model.gate.value.takeIf { it == Gate.ASK } }
        model.submit(BirthDate(LocalDate.now().year - 15, 5, 1))
        awaitMain { model.gate.value.takeIf { it == Gate.MINOR } }
        var done = false
        model.deleteAccount { done = true }
        awaitMain { done.takeIf { it } }
        assertNull(Firebase.auth.currentUser)
        assertFalse(runBlocking { Firebase.firestore.document("users/$uid").get().exists })
    }
}

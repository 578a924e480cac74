package com.belrator.blurroom.presentation.screens.settings

import com.belrator.blurroom.BackendTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.backend.GoldChange
import standin.backend.moveGold

class SettingsViewModelTest : BackendTest() {
    /** Change password: the current one is checked first; a wrong one fails and is marked until the right one is given. */
    @Test
    fun changePassword() {
        signUp()
        val model = koin<SettingsViewModel>()
        var result: Pair<Boolean, String>? = null
        model.changePassword("wrong-1", "newsecret") { ok, msg -> result = ok to msg }
        assertEquals(false to "Mevcut şifre yanlış", awaitMain { result })
        assertTrue(model.wrongCurrentPassword.value)

        result = null
        model.changePassword("secret1", "newsecret") { ok, msg -> result = ok to msg }
        assertEquals(true, awaitMain { result }.first)
        assertFalse(model.wrongCurrentPassword.value)
    }

    /** Gold history lists the transactions the server wrote. */
    @Test
    fun goldHistory() {
        val uid = signUp()
        runBlocking { moveGold(GoldChange(uid, 20, "Davet ödülü")); moveGold(GoldChange(uid, -5, "Oda açma")) }
        val model = koin<SettingsViewModel>()
        model.loadGoldHistory()
        val history = awaitMain { model.goldHistory.value.takeIf { it.size == 2 } }
        assertEquals(setOf("Davet ödülü", "Oda açma"), history.map { it.description }.toSet())
    }
}

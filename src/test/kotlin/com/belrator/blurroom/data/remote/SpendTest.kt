/*
 * Checks that a spend the user cannot afford fails with status 402 and a Turkish message naming
 * the extendSession price.
 */
package com.belrator.blurroom.data.remote

import com.belrator.blurroom.BackendTest
import com.belrator.blurroom.utils.GoldPrices
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SpendTest : BackendTest() {
    @Test
    fun spendWithTooLittleGoldFailsWithTheGoldText() = runBlocking {
        // The new user starts with a `goldBalance` of 1, which the test takes as too little for
        // `EXTEND_SESSION`.
        signUp("goldBalance" to 1)
        val api = koin<BackendApi>()
        // If no exception is thrown, the cast of null fails, as does the cast of any other error
        // type.
        val error = runCatching { backendCall { api.spend(SpendRequest(SpendPurposes.EXTEND_SESSION)) } }
            .exceptionOrNull() as BackendException
        assertEquals(402, error.status)
        assertEquals("Yetersiz altın: ${GoldPrices.extendSession} altın gerekli", error.message)
    }
}

/*
 * Seeds three users and searches for the prefix "zey". Only Zeynep_1 must come back: the match
 * runs on the lowercase usernameLower field, and the user with isSearchable false is skipped.
 */
package com.belrator.blurroom.presentation.screens.profile

import android.os.Looper
import com.belrator.blurroom.BackendTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class UserSearchTest : BackendTest() {
    @Test
    fun searchFindsByPrefixAndSkipsHiddenUsers() {
        val shown = signUp("username" to "Zeynep_1", "usernameLower" to "zeynep_1")
        signUp("username" to "zeynep_2", "usernameLower" to "zeynep_2", "isSearchable" to false)
        signUp("username" to "mert", "usernameLower" to "mert")
        val model = koin<UserSearchViewModel>()
        model.onSearchQueryChange("zey")
        // Advances the main looper by 400 ms so the query change takes effect before the results
        // are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(shown, awaitMain { model.searchResults.value.singleOrNull() }.uid)
    }
}

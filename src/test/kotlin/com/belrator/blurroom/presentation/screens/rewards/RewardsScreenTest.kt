package com.belrator.blurroom.presentation.screens.rewards

import android.content.ClipboardManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.belrator.blurroom.AppLaunch
import com.belrator.blurroom.i18n.L
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The Rewards screen from the app's start: Odalar → Bugünkü hakların → Günlük reklam.
@Config(qualifiers = "w411dp-h891dp")
class RewardsScreenTest : AppLaunch() {
    private fun openRewards(andShow: String) {
        launch()
        compose.onNode(hasContentDescription(L("Bugünkü hakların"), substring = true)).performClick()
        awaitText(L("Günlük reklam"))
        compose.onNodeWithText(L("Günlük reklam")).performClick()
        // The referral card joins the list when its own answer comes, after the status.
        compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(andShow)) }.isSuccess }
    }

    /** The code the app shows one user, copied and typed in by a friend, is redeemed. */
    @Test
    fun aFriendRedeemsTheCodeShownToAUser() {
        signIn("ayse")
        openRewards("Davet et")
        compose.onNodeWithContentDescription("Kodu kopyala").performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        val code = clipboard.primaryClip!!.getItemAt(0).text.toString()

        signIn("ali")
        openRewards("Kullan")
        compose.onNodeWithText("Davet kodu").performTextInput(code)
        compose.onNodeWithText("Kullan").performClick()
        awaitText("Davet kodu kabul edildi")
    }
}

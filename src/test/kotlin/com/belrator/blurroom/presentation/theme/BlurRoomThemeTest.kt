/*
 * A single Compose test builds BlurRoomTheme around BlurScreen and GlassCard with themed text and
 * two resource images, then finds each one by its text or content description. The title is passed
 * to BlurScreen, so that node checks the screen's frame as well as the card's contents.
 */
package com.belrator.blurroom.presentation.theme

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsDisplayed
import com.belrator.blurroom.ScreenTest
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.shared.resources.Res
import com.belrator.blurroom.shared.resources.brand_mark
import com.belrator.blurroom.shared.resources.theme_sakura
import org.jetbrains.compose.resources.painterResource
import org.junit.Test

// The theme's fonts and the placeholder art load from the Compose resources without a missing-resource error.
class BlurRoomThemeTest : ScreenTest() {
    @Test
    fun themedScreenDrawsTextAndPictures() {
        compose.setContent {
            BlurRoomTheme {
                BlurScreen(title = "BlurRoom", onBack = {}) { padding ->
                    GlassCard(Modifier.padding(padding)) {
                        // bodyLarge and textPrimary are read inside BlurRoomTheme, so they take
                        // the theme's values.
                        Text("Sakura", style = MaterialTheme.typography.bodyLarge, color = textPrimary)
                        // The finders below match on contentDescription, so each image needs its
                        // own.
                        Image(painterResource(Res.drawable.brand_mark), contentDescription = "logo")
                        Image(painterResource(Res.drawable.theme_sakura), contentDescription = "sakura")
                    }
                }
            }
        }
        compose.onNodeWithText("BlurRoom").assertIsDisplayed()
        compose.onNodeWithText("Sakura").assertIsDisplayed()
        compose.onNodeWithContentDescription("logo").assertIsDisplayed()
        compose.onNodeWithContentDescription("sakura").assertIsDisplayed()
    }
}

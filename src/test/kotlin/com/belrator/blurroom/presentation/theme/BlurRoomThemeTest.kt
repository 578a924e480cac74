package com.belrator.blurroom.presentation.theme

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.shared.resources.Res
import com.belrator.blurroom.shared.resources.brand_mark
import com.belrator.blurroom.shared.resources.theme_sakura
import org.jetbrains.compose.resources.AndroidContextProvider
import org.jetbrains.compose.resources.painterResource
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The theme's fonts and the placeholder art load from the Compose resources without a missing-resource error.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlurRoomThemeTest {
    val compose = createComposeRule()

    // The compose rule starts a ComponentActivity, which only ui-test-manifest's manifest declares;
    // Robolectric starts no content providers, so the one that hands Compose resources the context
    // (and so the assets) is set up here.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.belrator.blurroom.resources.AndroidContextProvider")
        }
    }).around(compose)

    @Test
    fun themedScreenDrawsTextAndPictures() {
        compose.setContent {
            BlurRoomTheme {
                BlurScreen(title = "BlurRoom", onBack = {}) { padding ->
                    GlassCard(Modifier.padding(padding)) {
                        Text("Sakura", style = MaterialTheme.typography.bodyLarge, color = textPrimary)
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

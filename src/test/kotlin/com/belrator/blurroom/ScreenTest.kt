/*
 * A base for tests that render composables directly. The compose rule starts a plain
 * ComponentActivity, which Robolectric resolves only after it is registered in the package
 * manager. The chain runs that registration and the resource content provider setup before the
 * compose rule starts its activity.
 */
package com.belrator.blurroom

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A BackendTest that shows Compose screens: the activity the compose rule starts, and the Compose resources' context. */
abstract class ScreenTest : BackendTest() {
    /**
     * Not a rule by itself. It runs only through the chain below, and inside the setup step.
     */
    val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            // Gives Compose resources the application context, which Robolectric would not provide
            // through a content provider.
            Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.belrator.blurroom.resources.AndroidContextProvider")
        }
    }).around(compose)
}

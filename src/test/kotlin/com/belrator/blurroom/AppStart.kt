package com.belrator.blurroom

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`, optionally `-Dblurroom.user=name` to be
 * signed in as that user): launches the app, writes target/screenshots/start.png and prints the
 * texts on screen.
 */
class AppStart : AppLaunch() {
    @Test
    fun start() {
        System.getProperty("blurroom.user")?.takeIf { it.isNotBlank() }?.let { signIn(it) }
        val activity = launch().get()
        // Let the first loads (Firestore, backend) reach the screen.
        Thread.sleep(1000)
        compose.waitForIdle()
        val bitmap = compose.runOnIdle {
            val view = activity.window.decorView
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }
        val out = File("target/screenshots/start.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        println("Texts on screen:")
        texts().forEach { println("  $it") }
        assertTrue(out.length() > 0)
    }
}

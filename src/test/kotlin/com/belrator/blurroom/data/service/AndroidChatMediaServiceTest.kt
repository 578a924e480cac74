/*
 * Under Robolectric, writes a 40×20 red PNG to the app cache and uploads it through
 * AndroidChatMediaService as a picked photo to a per-user path. It then resolves the download URL
 * and decodes the file that URL points to. Matching width and height show the stored image kept
 * its size. The URL is read as a local file path, so the storage seen in this test is file-backed.
 */
package com.belrator.blurroom.data.service

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AndroidChatMediaServiceTest {
    @Test
    fun uploadedPhotoReadsBackThroughItsDownloadUrl() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val picked = File(app.cacheDir, "picked.png")
        val image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        picked.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = AndroidChatMediaService(app)
        // nanoTime in the message id gives each run its own path, so a file left by an earlier run
        // cannot satisfy the check.
        val path = media.photoPath("u1", "m-${System.nanoTime()}")

        assertTrue(media.uploadPhoto(PickedPhoto(Uri.fromFile(picked)), path).isSuccess)
        val url = checkNotNull(media.downloadUrl(path))
        val stored = BitmapFactory.decodeFile(checkNotNull(Uri.parse(url).path))

        assertEquals(40, stored.width)
        assertEquals(20, stored.height)
    }
}

/*
 * Gives Android sound effects through a SoundPool for each path, created and released with the
 * composition. The resource bytes are read on an IO coroutine and copied to a cache file before
 * loading. The pool and the sound id are shared through a LoadedSound that the returned
 * SoundEffect reads when it plays, so playing does nothing until loading has set a nonzero id and
 * after disposal has cleared the id.
 */
package com.belrator.blurroom.presentation.platform

import android.media.AudioAttributes
import android.media.SoundPool

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.belrator.blurroom.shared.resources.Res

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Composable
fun rememberSoundEffect(path: String): SoundEffect {
    val context = LocalContext.current.applicationContext
    val sound = remember(path) { LoadedSound() }

    DisposableEffect(path) {
        val pool = SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            .build()
        sound.pool = pool

        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope.launch {
            try {
                val bytes = Res.readBytes(path)
                // SoundPool dosya yolu ister: kaynagi onbellege yaz.
                val file = File(context.cacheDir, "sfx_${path.substringAfterLast('/')}")
                // Only the byte length is compared, so a cached file of the same size but
                // different content is reused.
                if (!file.exists() || file.length() != bytes.size.toLong()) {
                    file.writeBytes(bytes)
                }
                sound.soundId = pool.load(file.absolutePath, 1)
            } catch (e: Throwable) {
                // Ses baslatilamazsa uygulama normal calismaya devam eder.
            }
        }

        onDispose {
            scope.cancel()
            // These fields are cleared before release, so a later play sees a null pool instead of
            // a released one.
            sound.pool = null
            sound.soundId = 0
            pool.release()
        }
    }

    // This is keyed on the LoadedSound remembered for each path, so callers get the same callback
    // across recompositions.
    return remember(sound) {
        SoundEffect {
            val pool = sound.pool
            val soundId = sound.soundId
            if (pool != null && soundId != 0) {
                pool.play(soundId, 1f, 1f, 1, 0, 1f)
            }
        }
    }
}

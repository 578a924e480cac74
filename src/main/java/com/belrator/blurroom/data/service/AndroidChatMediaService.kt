/*
 * Uploads chat photos and voice clips to Firebase Storage, records voice clips with MediaRecorder
 * and plays them back with MediaPlayer, publishing playback state as a StateFlow. A photo is
 * decoded at reduced size, compressed to JPEG at quality 82 and uploaded as bytes, while a voice
 * file is uploaded as it was recorded. Recording and playback each keep one live instance in
 * mutable fields. stopRecording only returns a clip after startRecording has succeeded, and tick
 * must be called repeatedly to keep the position current.
 */
package com.belrator.blurroom.data.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import com.belrator.blurroom.data.service.ChatMediaService.Playback
import com.belrator.blurroom.shared.format.nowMillis
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Android gerçekleyicisi: foto Firebase Storage'a yüklenir, ses AAC/M4A olarak
 * kaydedilip yüklenir, geri çalma [MediaPlayer] ile.
 */
class AndroidChatMediaService(private val context: Context) : ChatMediaService {

    private val storage = FirebaseStorage.getInstance()
    /**
     * Stores only successful lookups. A failed lookup is not stored, so the next call for that
     * path asks Storage again.
     */
    private val urlCache = HashMap<String, String>()
    /**
     * Null means no message is selected for playback.
     */
    private val _playback = MutableStateFlow<Playback?>(null)
    override val playback: StateFlow<Playback?> = _playback.asStateFlow()

    override suspend fun uploadPhoto(photo: PickedPhoto, path: String): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching<Unit> {
            // If the source is not a Uri, the cast throws and runCatching turns that into a failed
            // Result.
            val bitmap = decodeScaled(photo.source as Uri, maxSide = 1600)
            val bytes = ByteArrayOutputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 82, out)
                out.toByteArray()
            }
            // The JPEG bytes are already copied out, so the pixel memory can be freed before the
            // upload suspends.
            bitmap.recycle()
            storage.reference.child(path).putBytes(
                bytes,
                StorageMetadata.Builder().setContentType("image/jpeg").build(),
            ).await()
        } }

    override suspend fun uploadVoice(recording: VoiceRecording, path: String): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching<Unit> {
            val ref = storage.reference.child(path)
            // The source must be a File. The audio/mp4 type matches the MPEG-4/AAC container set
            // up in startRecording.
            ref.putFile(
                android.net.Uri.fromFile(recording.source as File),
                StorageMetadata.Builder().setContentType("audio/mp4").build(),
            ).await()
        } }

    override suspend fun downloadUrl(path: String): String? {
        urlCache[path]?.let { return it }
        // Any Storage failure gives null instead of an exception.
        return runCatching { storage.reference.child(path).downloadUrl.await() }
            .getOrNull()
            ?.toString()
            ?.also { urlCache[path] = it }
    }

    /** [maxSide]'ı aşan boyutu küçültülmüş bitmap. */
    private fun decodeScaled(uri: Uri, maxSide: Int): Bitmap {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            return ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                val largest = maxOf(info.size.width, info.size.height)
                // For example, 4000x3000 with maxSide 1600 gives a ratio of 0.4 and a target of
                // 1600x1200. A 1200x800 image gives a ratio above 1 and keeps its size.
                val ratio = maxSide.toFloat() / largest
                if (ratio < 1f) {
                    decoder.setTargetSize(
                        (info.size.width * ratio).toInt(),
                        (info.size.height * ratio).toInt(),
                    )
                }
                // Requests a software-backed bitmap rather than a hardware one.
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        }
        // Eski sürümler: basit örnekleyerek sıkıştır.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This pass fills only outWidth and outHeight. The returned bitmap is null and is ignored.
        context.contentResolver.openInputStream(uri)
            .use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Sampling only works in powers of two, so the result can stay above maxSide. For example,
        // a longest side of 5000 with maxSide 1600 stops at sample 2, because 5000/4 = 1250 is
        // below 1600. The decoded side is then 2500 px.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        // Throws IllegalStateException with the message below when the stream cannot be decoded.
        return checkNotNull(
            context.contentResolver.openInputStream(uri)
                .use { BitmapFactory.decodeStream(it, null, opts) }
        ) { "Fotoğraf okunamadı" }
    }

    // region ses kaydı
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var recordStartedAt = 0L

    override fun startRecording(): Result<Unit> = runCatching {
        // Any earlier recording is stopped and its file is deleted first.
        stopRecorderQuietly()
        val file = File(context.cacheDir, "voice_${nowMillis()}.m4a")
        val rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION") MediaRecorder()
        }
        try {
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setAudioChannels(1)
            rec.setAudioSamplingRate(22_050)
            rec.setAudioEncodingBitRate(32_000)
            // Two minutes, the same cap that stopRecording applies to the reported duration.
            rec.setMaxDuration(120_000)
            rec.setOutputFile(file.absolutePath)
            rec.prepare()
            rec.start()
        } catch (e: Exception) {
            // On failure, the recorder is released and the error is rethrown, so the fields keep
            // their previous values.
            rec.release()
            throw e
        }
        recorder = rec
        recordFile = file
        recordStartedAt = nowMillis()
    }

    override fun stopRecording(): VoiceRecording? {
        val file = recordFile
        val duration = nowMillis() - recordStartedAt
        // stop() throws when no usable audio was captured. That makes ok false and the file gets
        // discarded.
        val ok = runCatching { recorder?.stop() }.isSuccess
        recorder?.release()
        recorder = null
        recordFile = null
        // For example, 800 ms is deleted and returns null, while 130000 ms is reported as 120000.
        return if (ok && file != null && duration >= 1_000L) {
            VoiceRecording(file, duration.coerceAtMost(120_000L))
        } else {
            file?.delete()
            null
        }
    }

    override fun discard(recording: VoiceRecording) {
        (recording.source as File).delete()
    }

    /**
     * Unlike stopRecording, this always deletes the file.
     */
    override fun cancelRecording() = stopRecorderQuietly()

    private fun stopRecorderQuietly() {
        runCatching { recorder?.stop() }
        recorder?.release()
        recorder = null
        recordFile?.delete()
        recordFile = null
    }

    // region geri çalma
    private var player: MediaPlayer? = null

    override fun play(messageId: String, url: String, onError: () -> Unit) {
        val current = _playback.value
        // Tapping the message that is already selected toggles pause and resume on the existing
        // player.
        if (current != null && current.messageId == messageId) {
            // Aynı mesaj → duraklat/devam.
            val p = player
            if (p != null) {
                // start() throws while the player is still preparing; that tap is then skipped and
                // the prepared listener starts playback.
                runCatching { if (p.isPlaying) p.pause() else p.start() }
                // Reads isPlaying after the toggle, so the state reflects whatever actually
                // happened.
                _playback.value = current.copy(playing = p.isPlaying)
                return
            }
        }
        stopPlayback()
        val p = MediaPlayer().also { player = it }
        // Marks the message as selected but not playing while prepareAsync runs.
        _playback.value = Playback(messageId, playing = false, positionMs = 0, durationMs = 0)
        runCatching {
            p.setDataSource(url)
            p.setOnPreparedListener { mp ->
                mp.start()
                _playback.value = Playback(messageId, playing = true, positionMs = 0, durationMs = mp.duration)
            }
            p.setOnCompletionListener { mp ->
                _playback.value = null
                mp.release()
                // The identity check keeps a newer player, created by a later play call, from
                // being cleared.
                if (player === mp) player = null
            }
            p.setOnErrorListener { mp, _, _ ->
                _playback.value = null
                mp.release()
                if (player === mp) player = null
                onError()
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                true
            }
            p.prepareAsync()
        }.onFailure {
            // Covers setup failures such as an invalid URL passed to setDataSource.
            stopPlayback()
            onError()
        }
    }

    override fun tick() {
        val p = player ?: return
        val current = _playback.value ?: return
        // These getters can throw in some player states; that tick is then skipped.
        runCatching {
            _playback.value = current.copy(playing = p.isPlaying, positionMs = p.currentPosition)
        }
    }

    override fun stopPlayback() {
        // stop() throws when the player was never prepared, but release and the state reset still
        // run.
        runCatching { player?.stop() }
        player?.release()
        player = null
        _playback.value = null
    }
    // endregion
}

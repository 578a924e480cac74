package com.belrator.blurroom.data.service

import kotlinx.coroutines.flow.StateFlow

/**
 * Sesli mesaj ve fotoğrafın platform sınırı: kayıt, oynatma ve yükleme.
 */
interface ChatMediaService {
  /** Kullanıcıya ve mesaja ait depolama yolları. */
  fun voicePath(uid: String, messageId: String): String =
    "dm_voice/$uid/$messageId"

  /**
   * Same uid/messageId layout as voicePath under its own root. For example, photoPath("u1", "m1")
   * gives "dm_photos/u1/m1".
   */
  fun photoPath(uid: String, messageId: String): String =
    "dm_photos/$uid/$messageId"

  /** Fotoğrafı verilen yola yükler. */
  suspend fun uploadPhoto(photo: PickedPhoto, path: String): Result<Unit>

  /** Ses kaydını verilen yola yükler. */
  suspend fun uploadVoice(recording: VoiceRecording, path: String): Result<Unit>

  // --- oynatma
  data class Playback(
    val messageId: String,
    val playing: Boolean,
    val positionMs: Int,
    val durationMs: Int,
  )

  /** Aktif oynatma durumu. */
  val playback: StateFlow<Playback?>

  /** [url]'den çalmayı başlatır; hata olursa [onError] çağrılır. */
  fun play(messageId: String, url: String, onError: () -> Unit)

  fun stopPlayback()

  /** [playback]'in konumunu günceller. */
  fun tick()

  // --- kayıt
  /** Mikrofonu açıp kaydı başlatır. */
  fun startRecording(): Result<Unit>

  /** Kaydı bitirir ve kaydı döndürür. */
  fun stopRecording(): VoiceRecording?

  fun cancelRecording()

  /** Depolama yolunun indirme adresini döner; bulunamazsa null. */
  suspend fun downloadUrl(path: String): String?

  /** Gönderilmeyen kaydı atar. */
  fun discard(recording: VoiceRecording)
}

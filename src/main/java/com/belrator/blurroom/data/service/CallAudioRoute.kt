/*
 * Routes call audio through one shared, process-wide state: start() opens a session, attach()
 * captures the room's audio switch handler, select() records an output, and stop() clears the
 * session and handler. Each time an output is applied, an ordered device preference for that
 * output is written to the handler, and the first available device that matches it is selected.
 * start() must come before attach(), or the handler is not kept.
 */
package com.belrator.blurroom.data.service

import com.twilio.audioswitch.AudioDevice
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.room.Room

/**
 * livekit-android'in `AudioSwitchHandler` köprüsü: oturum etkinken [Room]'dan
 * alınan handler'a seçili çıkışa göre tercih edilen cihaz sırasını verir ve
 * mevcut cihazlardan ilk eşleşeni seçer.
 */
object CallAudioRoute {
  @Volatile private var active = false
  @Volatile private var switchHandler: AudioSwitchHandler? = null
  @Volatile private var output: AudioOutput = AudioOutput.EARPIECE

  /** Oturum etkinse odanın ses anahtarını bağlar ve seçili çıkışı uygular. */
  fun attach(room: Room) {
    // Ignored outside a session, so a handler from a stopped call is not kept.
    if (!active) return
    switchHandler = room.audioSwitchHandler
    apply()
  }

  fun start() {
    active = true
  }

  fun stop() {
    active = false
    switchHandler = null
  }

  /** Çıkışı hatırlar; handler bağlı değilse `false` döner. */
  fun select(output: AudioOutput): Boolean {
    // Stored even when no handler is bound, so the next attach() applies it.
    this.output = output
    return apply()
  }

  private fun apply(): Boolean {
    val handler = switchHandler ?: return false
    val preferred = preferred(output)
    handler.preferredDeviceList = preferred
    // Tries the classes in preference order: for SPEAKER with only an earpiece and a wired headset
    // available, the wired headset is selected.
    val selected = preferred.firstNotNullOfOrNull { deviceClass ->
      handler.availableAudioDevices.firstOrNull { deviceClass.isInstance(it) }
    }
    if (selected != null) handler.selectDevice(selected)
    return true
  }

  private fun preferred(output: AudioOutput): List<Class<out AudioDevice>> = when (output) {
    AudioOutput.EARPIECE -> listOf(
      AudioDevice.WiredHeadset::class.java,
      AudioDevice.Earpiece::class.java,
      AudioDevice.BluetoothHeadset::class.java,
      AudioDevice.Speakerphone::class.java,
    )
    AudioOutput.SPEAKER -> listOf(
      AudioDevice.Speakerphone::class.java,
      AudioDevice.WiredHeadset::class.java,
      AudioDevice.Earpiece::class.java,
      AudioDevice.BluetoothHeadset::class.java,
    )
    AudioOutput.BLUETOOTH -> listOf(
      AudioDevice.BluetoothHeadset::class.java,
      AudioDevice.WiredHeadset::class.java,
      AudioDevice.Earpiece::class.java,
      AudioDevice.Speakerphone::class.java,
    )
  }
}

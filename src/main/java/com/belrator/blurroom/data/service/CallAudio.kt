package com.belrator.blurroom.data.service

/**
 * Aktif arama sesini paylaşılan oda arayüzünden kullanmak için sınır.
 */
interface CallAudio {
  /** Bluetooth ses cihazı kullanılabiliyorsa `true` döner. */
  fun bluetoothAvailable(): Boolean

  /** Oturum başında çağrılır. */
  fun start()

  /** [output] seçimini uygular. */
  fun setOutput(output: AudioOutput)

  /** Oturum kapanırken çağrılır. */
  fun stop()
}

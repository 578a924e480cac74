/*
 * Drives call audio on Android. start puts the audio manager in communication mode and holds a
 * proximity wake lock, setOutput routes sound to the earpiece, speaker or Bluetooth, and stop
 * undoes both. Routing goes through CallAudioRoute first and falls back to direct AudioManager
 * calls only when that returns false.
 */
package com.belrator.blurroom.data.service

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.PowerManager

/**
 * Arama ses yönlendirmesi + yakınlık — çıkış önce CallAudioRoute üstünden seçilir,
 * olmazsa AudioManager ile ayarlanır.
 */
class AndroidCallAudio(context: Context) : CallAudio {
    private val audioManager = context.getSystemService(AudioManager::class.java)
    private val wakeLock: PowerManager.WakeLock? =
        context.getSystemService(PowerManager::class.java)
            ?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "BlurRoom:CallProximity")

    override fun start() {
        CallAudioRoute.start()
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        // The lock is acquired only when it is not already held, with a ten-minute timeout (600000
        // ms), so repeated start calls do not stack holds.
        wakeLock?.takeIf { !it.isHeld }?.acquire(10 * 60 * 1000L)
    }

    override fun setOutput(output: AudioOutput) {
        if (CallAudioRoute.select(output)) return // CallAudioRoute üzerinden yönlendirildi
        val am = audioManager ?: return
        when (output) {
            AudioOutput.EARPIECE -> {
                am.stopBluetoothSco()
                am.isBluetoothScoOn = false
                am.isSpeakerphoneOn = false
            }
            AudioOutput.SPEAKER -> {
                am.stopBluetoothSco()
                am.isBluetoothScoOn = false
                am.isSpeakerphoneOn = true
            }
            AudioOutput.BLUETOOTH -> {
                am.isSpeakerphoneOn = false
                @Suppress("DEPRECATION") am.startBluetoothSco()
                am.isBluetoothScoOn = true
            }
        }
    }

    override fun bluetoothAvailable(): Boolean {
        val am = audioManager ?: return false
        return am.getDevices(AudioManager.GET_DEVICES_ALL).any {
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
        }
    }

    override fun stop() {
        CallAudioRoute.stop()
        // The release is guarded by isHeld, so calling stop without a held lock does not try to
        // release it.
        wakeLock?.takeIf { it.isHeld }?.release()
        audioManager?.apply {
            stopBluetoothSco()
            mode = AudioManager.MODE_NORMAL
            isSpeakerphoneOn = false
        }
    }
}

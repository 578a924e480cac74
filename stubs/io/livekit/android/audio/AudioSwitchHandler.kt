// Stand-in for LiveKit's AudioSwitchHandler, over the served com.twilio.audioswitch AudioSwitch:
// it keeps the preferred device order (a new order restarts the switch with it), lists the
// devices the switch finds, and keeps the selected one.
package io.livekit.android.audio

import android.content.Context
import android.media.AudioManager
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch

class AudioSwitchHandler(private val context: Context) {
    private var switch: AudioSwitch? = null

    var preferredDeviceList: List<Class<out AudioDevice>> = listOf(
        AudioDevice.BluetoothHeadset::class.java,
        AudioDevice.WiredHeadset::class.java,
        AudioDevice.Earpiece::class.java,
        AudioDevice.Speakerphone::class.java,
    )
        set(value) {
            if (value == field) return
            field = value
            stop()
        }

    private fun started(): AudioSwitch = switch
        ?: AudioSwitch(context, null, false, AudioManager.OnAudioFocusChangeListener { }, preferredDeviceList)
            .also { it.start { _, _ -> }; switch = it }

    val availableAudioDevices: List<AudioDevice> get() = started().availableAudioDevices

    val selectedAudioDevice: AudioDevice? get() = switch?.selectedAudioDevice

    fun selectDevice(audioDevice: AudioDevice?) {
        started().selectDevice(audioDevice)
    }

    fun stop() {
        switch?.stop()
        switch = null
    }
}

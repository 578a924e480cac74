// Stand-in for LiveKit's TextureViewRenderer: a plain Android View that keeps its mirror and
// scaling settings; there are no frames to draw without WebRTC.
package io.livekit.android.renderer

import android.content.Context
import android.view.View
import livekit.org.webrtc.RendererCommon
import livekit.org.webrtc.VideoSink

class TextureViewRenderer(context: Context) : View(context), VideoSink {
    var initialized = false
        private set
    var mirror = false
        private set
    var scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT
        private set

    internal fun init() {
        initialized = true
    }

    fun setMirror(mirror: Boolean) {
        this.mirror = mirror
        scaleX = if (mirror) -1f else 1f
    }

    fun setScalingType(scalingType: RendererCommon.ScalingType) {
        this.scalingType = scalingType
    }

    fun release() {
        initialized = false
    }
}

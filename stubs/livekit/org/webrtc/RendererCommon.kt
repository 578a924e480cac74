// Stand-in for WebRTC's RendererCommon (LiveKit's prefixed copy): the video scaling types.
package livekit.org.webrtc

class RendererCommon {
    enum class ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}

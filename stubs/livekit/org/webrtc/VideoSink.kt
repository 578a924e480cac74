// Stand-in for WebRTC's VideoSink (LiveKit's prefixed copy): something that video frames go to.
package livekit.org.webrtc

interface VideoSink

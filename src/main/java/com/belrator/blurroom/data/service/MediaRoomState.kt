package com.belrator.blurroom.data.service

/** Coarse media-room connection lifecycle. */
enum class MediaRoomState { CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED }

package com.belrator.blurroom.data.model

import kotlinx.serialization.Serializable

/** One call document (`calls` collection) as the call screens read it. */
@Serializable
data class CallModel(
    val id: String = "",
    val callerId: String = "",
    val callerName: String = "",
    val calleeId: String = "",
    val calleeName: String = "",
    val liveKitRoomName: String = "",
    val status: String = "",
)

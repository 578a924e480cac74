/*
 * String constants for the allowed purpose values, where each constant's value matches its own
 * name, so the serialized text equals the identifier.
 */
package com.belrator.blurroom.data.remote

/**
 * SpendRequest.purpose için harcama amaçları.
 */
object SpendPurposes {
    const val EXTEND_SESSION = "EXTEND_SESSION"
    const val EXTEND_MESSAGE_THREAD = "EXTEND_MESSAGE_THREAD"
    const val EXTEND_CHAT_TIMER = "EXTEND_CHAT_TIMER"
    const val EXTRA_FRIEND_REQUEST = "EXTRA_FRIEND_REQUEST"
    const val CREATE_ROOM = "CREATE_ROOM"
}

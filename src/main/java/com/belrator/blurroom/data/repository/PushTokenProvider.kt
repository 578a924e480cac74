package com.belrator.blurroom.data.repository

/**
 * Source of a device's FCM token.
 */
interface PushTokenProvider {
    /**
     * May return null, so callers must handle having no token.
     */
    suspend fun current(): String?
    suspend fun delete()
}

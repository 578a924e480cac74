/*
 * Wraps a snapshot flow. Each collect call starts a fresh collection of source, with the caller's
 * collector wrapped in a PermChatBanCollector.
 */
package com.belrator.blurroom.data.repository

import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Kalıcı sohbet yasağı belgesini `until` zaman damgasının milisaniyesine (yoksa null) eşler.
class PermChatBanFlow(
    private val source: Flow<DocumentSnapshot>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(PermChatBanCollector<Long?>(collector))
    }
}

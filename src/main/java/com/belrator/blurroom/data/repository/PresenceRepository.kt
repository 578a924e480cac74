package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.remote.BackendApi
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.cancellation.CancellationException

class PresenceRepository(private val api: BackendApi) {

    /**
     * Sends are serialized, so `online` and `offline` reach the server in the
     * order they were requested.
     */
    private val order = Mutex()

    suspend fun online() = send { api.presenceOnline() }
    suspend fun offline() = send { api.presenceOffline() }

    private suspend fun send(call: suspend () -> Unit) {
        // The lock is held for the whole call, so a slow send delays the next.
        order.withLock {
            try {
                call()
            } catch (e: CancellationException) {
                // Rethrown before the general catch so that cancelling the caller still cancels
                // it, rather than being swallowed as a failed send.
                throw e
            } catch (e: Exception) {
                // Failed sends are ignored.
            }
        }
    }

    companion object {
        /** Interval between beats. */
        const val BEAT_INTERVAL_MS = 120_000L
    }
}

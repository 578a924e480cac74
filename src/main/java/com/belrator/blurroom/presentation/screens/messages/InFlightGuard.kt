package com.belrator.blurroom.presentation.screens.messages

/** Runs a guarded block and always marks its action as finished. */
internal class InFlightGuard(
    private val model: MessagesViewModel,
    private val action: String,
    private val block: suspend () -> Unit
) {
    suspend fun run() {
        // finally clears the action even when block throws or is cancelled.
        try { block() } finally { model.inFlight.finish(action) }
    }
}

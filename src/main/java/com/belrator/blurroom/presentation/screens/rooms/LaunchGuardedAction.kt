/*
 * Runs a suspending block and, even if it throws or is cancelled, marks the action finished in
 * inFlight.
 */
package com.belrator.blurroom.presentation.screens.rooms

private class LaunchGuardedAction(
    private val action: String,
    private val viewModel: RoomDetailViewModel,
    private val block: suspend () -> Unit,
) {
    suspend operator fun invoke() {
        try {
            block()
        } finally {
            viewModel.inFlight.finish(action)
        }
    }
}

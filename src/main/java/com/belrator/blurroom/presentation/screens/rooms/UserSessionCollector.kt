/*
 * Keeps the remaining session time in sync with the observed session. When the time changes while
 * the user is in the room, it can signal and announce an extension made by someone else.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.UserSession
import com.belrator.blurroom.i18n.L

import kotlinx.coroutines.flow.FlowCollector

internal class UserSessionCollector(private val viewModel: RoomDetailViewModel) : FlowCollector<UserSession?> {
    override suspend fun emit(value: UserSession?) {
        val s = value
        // Null, unchanged values and, during creator initialization, a value of 0 are skipped, so
        // a session that is not yet written cannot zero the clock.
        if (s != null &&
            (!viewModel.isCreatorInitializing || s.remainingSeconds != 0) &&
            s.remainingSeconds != viewModel._timeRemaining.value
        ) {
            // While in the room, a change in remaining time may come from
            // someone else extending the session; tell the user why their
            // clock jumped.
            val otherDeviceMinutes =
                if (viewModel._isInRoom.value && !viewModel.isCreatorInitializing) {
                    // The old value is read here before it is overwritten below. A null result
                    // means the change is not credited to anyone else.
                    SessionExtension.addedByOther(viewModel._timeRemaining.value, s.remainingSeconds)
                } else {
                    null
                }
            viewModel._timeRemaining.value = s.remainingSeconds
            if (otherDeviceMinutes != null) {
                // Signal the extension and show a notification.
                viewModel._timeExtended.tryEmit(Unit)
                viewModel._roomNotification.value =
                    L("Biri süreni uzattı: +{0} dk", otherDeviceMinutes / 60)
            }
        }
    }
}

/*
 * Copies the user's own remaining session seconds from each emitted session into _timeRemaining.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.UserSession
import kotlinx.coroutines.flow.FlowCollector

/**
 * Kendi oturum süresi sync'le. Yaratıcının başlangıç aşamasında gelen
 * 0 değeri yok sayılır.
 */
internal class RoomDetailUserSessionCollector(
    private val viewModel: RoomDetailViewModel,
) : FlowCollector<UserSession?> {
    override suspend fun emit(session: UserSession?) {
        if (session == null) return
        if (viewModel.isCreatorInitializing && session.remainingSeconds == 0) return
        // Writes only when the value differs, so an unchanged count leaves the state untouched;
        // for example, 45 arriving while 45 is held is skipped.
        if (session.remainingSeconds != viewModel._timeRemaining.value) {
            viewModel._timeRemaining.value = session.remainingSeconds
        }
    }
}

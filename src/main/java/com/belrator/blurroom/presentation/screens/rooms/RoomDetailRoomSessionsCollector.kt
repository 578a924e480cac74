package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.UserSession
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.TimeSource

/**
 * Odadaki oturumların kalan sürelerini izler: saniye değeri değişen her
 * oturum için değeri ve o anki monotonik zamanı saklar, artık olmayan
 * oturumları siler.
 */
internal class RoomDetailRoomSessionsCollector(
    private val viewModel: RoomDetailViewModel,
) : FlowCollector<List<UserSession>> {
    override suspend fun emit(all: List<UserSession>) {
        // One mark is shared by all sessions in this emission.
        val nowMono = TimeSource.Monotonic.markNow()
        val live = HashSet<String>()
        for (s in all) {
            // Sessions with a blank id are never tracked.
            if (s.userId.isNotBlank()) {
                live.add(s.userId)
                val prev = viewModel.sessionClocks[s.userId]
                // The clock resets only when the seconds change. If the value stays at 120 across
                // emissions, the first mark is kept.
                if (prev == null || prev.seconds != s.remainingSeconds) {
                    viewModel.sessionClocks[s.userId] =
                        RoomDetailViewModel.SessionClock(s.remainingSeconds, nowMono)
                }
            }
        }
        // Removes sessions missing from this emission. An empty list clears all of them.
        viewModel.sessionClocks.keys.retainAll(live)
        viewModel.refreshOthersRemaining()
    }
}

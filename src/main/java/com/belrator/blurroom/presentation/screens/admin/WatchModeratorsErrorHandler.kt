/*
 * Matches the handler signature of Flow.catch for a moderator list flow. A failed read completes
 * the flow instead of rethrowing the error.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

// Catch handler for the moderator flow: the error is only logged
internal class WatchModeratorsErrorHandler : suspend (FlowCollector<List<PermModerator>>, Throwable) -> Unit {
    /**
     * Nothing is emitted to collector, so the moderator list keeps its last value.
     */
    override suspend fun invoke(collector: FlowCollector<List<PermModerator>>, e: Throwable) {
        logFirestore("Moderatörler okunamadı", e)
    }
}

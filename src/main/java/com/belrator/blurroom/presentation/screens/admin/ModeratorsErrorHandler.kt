/*
 * Logs a failure to read moderator records through logFirestore and emits nothing to the given
 * collector.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.firebase.logFirestore
import kotlinx.coroutines.flow.FlowCollector

internal class ModeratorsErrorHandler {
    suspend operator fun invoke(
        collector: FlowCollector<List<PermModLogEntry>>,
        e: Throwable,
    ) {
        logFirestore("Moderatör kaydı okunamadı", e)
    }
}

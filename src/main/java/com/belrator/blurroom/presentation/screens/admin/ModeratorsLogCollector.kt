/*
 * Writes each emitted log list straight into the view model's _log, replacing the previous list
 * whole.
 */
package com.belrator.blurroom.presentation.screens.admin

import kotlinx.coroutines.flow.FlowCollector

internal class ModeratorsLogCollector(
    private val viewModel: AdminPermanentViewModel,
) : FlowCollector<List<PermModLogEntry>> {
    override suspend fun emit(value: List<PermModLogEntry>) {
        viewModel._log.value = value
    }
}

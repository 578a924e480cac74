/*
 * Stores each audit list the flow emits in the view model's audit state, replacing the previous
 * list.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.AuditEntry

import kotlinx.coroutines.flow.FlowCollector

internal class AuditCollector(private val model: AdminViewModel) : FlowCollector<List<AuditEntry>> {
    override suspend fun emit(value: List<AuditEntry>) {
        model._audit.value = value
    }
}

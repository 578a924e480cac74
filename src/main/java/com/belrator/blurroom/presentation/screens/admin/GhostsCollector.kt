/*
 * Copies each ghost session list the flow emits into the view model's ghost state, so the latest
 * emission wins.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.GhostSession

import kotlinx.coroutines.flow.FlowCollector

internal class GhostsCollector(private val model: AdminViewModel) : FlowCollector<List<GhostSession>> {
    override suspend fun emit(value: List<GhostSession>) {
        model._ghosts.value = value
    }
}

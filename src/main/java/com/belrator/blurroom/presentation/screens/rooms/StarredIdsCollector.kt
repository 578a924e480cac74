/*
 * Copies each emitted set of starred ids straight into the view model's state, replacing the
 * previous set.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.flow.FlowCollector

/** Collector: yıldızlı id kümesini günceller. */
private class StarredIdsCollector(private val viewModel: RoomDetailViewModel) :
    FlowCollector<Set<String>> {

    override suspend fun emit(value: Set<String>) {
        viewModel._starredIds.value = value
    }
}

/*
 * Forwards each emitted set of starred ids unchanged to the view model's starred-ids state.
 */
package com.belrator.blurroom.presentation.screens.profile

import kotlinx.coroutines.flow.FlowCollector

class StarredIdsCollector(
    private val model: ProfileViewModel
) : FlowCollector<Set<String>> {

    override suspend fun emit(value: Set<String>) {
        model._starredIds.value = value
    }
}

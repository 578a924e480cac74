/*
 * Stores every emitted moderator list in the view model's _moderators state.
 */
package com.belrator.blurroom.presentation.screens.admin

import kotlinx.coroutines.flow.FlowCollector

internal class WatchModeratorsCollector(private val model: AdminPermanentViewModel) : FlowCollector<List<PermModerator>> {
    override suspend fun emit(value: List<PermModerator>) {
        // The list replaces the old one whole, so an empty list clears it.
        model._moderators.value = value
    }
}

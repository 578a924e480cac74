/*
 * For one user, passes each emitted sanction list through withLegacy with that user and stores the
 * result as the view model's target sanctions, replacing the previous value.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.Sanction
import com.belrator.blurroom.data.model.User

import kotlinx.coroutines.flow.FlowCollector

private class TargetSanctionsCollector(
    private val model: AdminViewModel,
    private val user: User,
) : FlowCollector<List<Sanction>> {
    override suspend fun emit(value: List<Sanction>) {
        model._targetSanctions.value = model.withLegacy(user, value)
    }
}

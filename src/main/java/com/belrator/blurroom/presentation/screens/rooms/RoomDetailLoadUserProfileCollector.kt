/*
 * Stores each emitted sanction list in the view model and then calls refreshBlocks, always in that
 * order.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Sanction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Kullanıcının yaptırımlarını günceller ve engel durumlarını yeniler.
 */
internal class RoomDetailLoadUserProfileCollector(
    private val viewModel: RoomDetailViewModel,
) : FlowCollector<List<Sanction>> {
    override suspend fun emit(sanctions: List<Sanction>) {
        viewModel._mySanctions.value = sanctions
        viewModel.refreshBlocks()
    }
}

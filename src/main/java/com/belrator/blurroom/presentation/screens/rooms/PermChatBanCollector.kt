/*
 * Writes each emitted value, null included, to permChatBanUntil and then calls refreshBlocks, with
 * no change check.
 */
package com.belrator.blurroom.presentation.screens.rooms

import kotlinx.coroutines.flow.FlowCollector

internal class PermChatBanCollector(
    private val viewModel: RoomDetailViewModel,
) : FlowCollector<Long?> {

    override suspend fun emit(value: Long?) {
        viewModel.permChatBanUntil = value
        viewModel.refreshBlocks()
    }
}

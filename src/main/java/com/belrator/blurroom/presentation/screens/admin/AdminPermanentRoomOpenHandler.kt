/*
 * Callback object that forwards a room's open toggle value to the view model's setOpen.
 */
package com.belrator.blurroom.presentation.screens.admin

internal class AdminPermanentRoomOpenHandler(private val viewModel: AdminPermanentViewModel, private val room: PermanentRoomConfig) : (Boolean) -> Unit {
    override fun invoke(isOpen: Boolean) { viewModel.setOpen(room, isOpen) }
}

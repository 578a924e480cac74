/*
 * Adapts the controller's cancelSwitch into a plain () -> Unit callback.
 */
package com.belrator.blurroom.presentation.navigation

private class CancelSwitchAction(
    private val controller: ActiveRoomController,
) : () -> Unit {
    override fun invoke() = controller.cancelSwitch()
}

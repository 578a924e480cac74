/*
 * Adapts the controller's confirmSwitch into a plain () -> Unit callback.
 */
package com.belrator.blurroom.presentation.navigation

private class ConfirmSwitchAction(
    private val controller: ActiveRoomController,
) : () -> Unit {
    override fun invoke() = controller.confirmSwitch()
}

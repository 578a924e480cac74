package com.belrator.blurroom.presentation.navigation

/**
 * Oda yaşam döngüsünün **kapatma** ucu: [ActiveRoomController.close] çağrısı.
 */
internal class ActiveRoomClose(
    private val receiver: ActiveRoomController,
) : () -> Unit {
    /**
     * Exposes close as a plain () -> Unit bound to one controller.
     */
    override fun invoke() = receiver.close()
}

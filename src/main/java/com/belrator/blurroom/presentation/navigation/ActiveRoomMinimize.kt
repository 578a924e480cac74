package com.belrator.blurroom.presentation.navigation

/**
 * Oda yaşam döngüsünün **küçültme** ucu: [ActiveRoomController.minimize] çağrısı.
 */
internal class ActiveRoomMinimize(
    private val receiver: ActiveRoomController,
) : () -> Unit {
    /**
     * Exposes minimize as a plain () -> Unit bound to one controller.
     */
    override fun invoke() = receiver.minimize()
}

package com.belrator.blurroom.presentation.platform

/**
 * Toast gösterimini verilen [impl] fonksiyonuna devreder.
 */
class Toaster(
    private val impl: (message: String, isLong: Boolean) -> Unit,
) {
    /**
     * Defaults to a short toast; all display behaviour comes from impl.
     */
    fun show(message: String, isLong: Boolean = false) = impl(message, isLong)
}

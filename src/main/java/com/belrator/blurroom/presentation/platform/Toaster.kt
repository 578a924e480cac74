package com.belrator.blurroom.presentation.platform

/**
 * Toast gösterimini verilen [impl] fonksiyonuna devreder.
 */
class Toaster(
    private val impl: (message: String, isError: Boolean) -> Unit,
) {
    /**
     * Defaults to a plain (not error) toast; all display behaviour comes from impl.
     */
    fun show(message: String, isError: Boolean = false) = impl(message, isError)
}

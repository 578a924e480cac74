/*
 * Wraps the view model's category setter as a one-string function that forwards each argument to
 * setCategory.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** `vm::setCategory` method reference: `(String) -> Unit`. */
internal class CategoryReference(
    private val receiver: AvatarMarketViewModel,
) : (String) -> Unit {
    override fun invoke(s: String) {
        receiver.setCategory(s)
    }
}

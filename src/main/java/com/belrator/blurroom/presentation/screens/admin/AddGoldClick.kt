/*
 * Binds a user to the gold callback so callers supply only the amount.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class AddGoldClick(
    private val onAddGold: (User, Int) -> Unit,
    private val user: User
) : (Int) -> Unit {
    override fun invoke(amount: Int) {
        this.onAddGold(user, amount)
    }
}

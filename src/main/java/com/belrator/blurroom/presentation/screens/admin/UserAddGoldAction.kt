/*
 * Fixes the user so onAddGold fits an (Int) -> Unit slot. The amount is passed through unchecked,
 * including zero or negative values.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class UserAddGoldAction(
    private val onAddGold: (User, Int) -> Unit,
    private val user: User
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        onAddGold(user, value)
    }
}

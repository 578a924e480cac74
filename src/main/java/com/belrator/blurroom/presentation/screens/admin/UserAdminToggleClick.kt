/*
 * Click handler that asks for the opposite of the bound user's admin flag: an admin produces
 * onSetAdmin(user, false).
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class UserAdminToggleClick(
    private val onSetAdmin: (User, Boolean) -> Unit,
    private val user: User
) : Function0<Unit> {
    override fun invoke() {
        onSetAdmin(user, !user.isAdmin)
    }
}

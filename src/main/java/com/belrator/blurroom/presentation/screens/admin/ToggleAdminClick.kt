/*
 * Click handler that passes the inverse of the captured user's admin flag.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class ToggleAdminClick(
    private val onSetAdmin: (User, Boolean) -> Unit,
    private val user: User
) : () -> Unit {
    override fun invoke() {
        this.onSetAdmin(user, !user.isAdmin)
    }
}

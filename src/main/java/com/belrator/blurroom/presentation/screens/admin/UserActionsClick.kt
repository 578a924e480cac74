/*
 * Click handler with no arguments that binds one user and passes it to onActions when pressed.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class UserActionsClick(
    private val onActions: (User) -> Unit,
    private val user: User
) : Function0<Unit> {
    override fun invoke() {
        onActions(user)
    }
}

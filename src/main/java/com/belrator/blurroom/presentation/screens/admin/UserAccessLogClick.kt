/*
 * Click handler with no arguments that passes the bound user to onAccessLog each time it is
 * invoked.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class UserAccessLogClick(
    private val onAccessLog: (User) -> Unit,
    private val user: User
) : Function0<Unit> {
    override fun invoke() {
        onAccessLog(user)
    }
}

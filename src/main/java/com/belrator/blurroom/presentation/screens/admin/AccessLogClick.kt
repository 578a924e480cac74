/*
 * Binds a user to the access-log callback, giving a no-argument click handler.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class AccessLogClick(
    private val onAccessLog: (User) -> Unit,
    private val user: User
) : () -> Unit {
    override fun invoke() {
        this.onAccessLog(user)
    }
}

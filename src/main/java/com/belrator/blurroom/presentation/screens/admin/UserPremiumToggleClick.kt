/*
 * Click handler that asks for the opposite of the bound user's premium flag: a premium user
 * produces onSetPremium(user, false).
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class UserPremiumToggleClick(
    private val onSetPremium: (User, Boolean) -> Unit,
    private val user: User
) : Function0<Unit> {
    override fun invoke() {
        onSetPremium(user, !user.isPremium)
    }
}

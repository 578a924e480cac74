/*
 * Click handler passing the inverse of the captured user's premium flag, e.g. false when currently
 * premium.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

internal class TogglePremiumClick(
    private val onSetPremium: (User, Boolean) -> Unit,
    private val user: User
) : () -> Unit {
    override fun invoke() {
        this.onSetPremium(user, !user.isPremium)
    }
}

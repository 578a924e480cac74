/*
 * Copies the gold balance of each non-null User from a flow into the view model's
 * _userGoldBalance.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.User

import kotlinx.coroutines.flow.FlowCollector

/**
 * `MessagesViewModel`ın `loadUserData` içindeki toplayıcı lambda'sının
 * çıkarılmış hali.
 */
internal class UserGoldBalanceCollector(
    private val model: MessagesViewModel
) : FlowCollector<User?> {
    /**
     * A null user is ignored, so the last balance stays in place.
     */
    override suspend fun emit(value: User?) {
        if (value != null) {
            model._userGoldBalance.value = value.goldBalance
        }
    }
}

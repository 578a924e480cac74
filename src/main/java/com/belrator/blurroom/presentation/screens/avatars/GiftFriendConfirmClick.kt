/*
 * Click handler that writes its friend into the shared confirm state, so readers of that state see
 * the chosen friend.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.runtime.MutableState
import com.belrator.blurroom.data.model.Friend

internal class GiftFriendConfirmClick(
    private val friend: Friend,
    private val confirm: MutableState<Friend?>,
) : () -> Unit {
    override fun invoke() { confirm.value = friend }
}

/*
 * Stores the friend in the shared selection state, replacing any earlier selection.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.runtime.MutableState

import com.belrator.blurroom.data.model.Friend

/**
 * Seçilen arkadaşı ayarlar.
 */
internal fun selectFriend(
    selected: MutableState<Friend?>,
    friend: Friend,
) {
    selected.value = friend
}

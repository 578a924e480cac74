/*
 * A click handler fixed to one avatar item and a shared selection state; running it passes both to
 * AvatarMarketScreen$lambda$7.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.runtime.MutableState
import com.belrator.blurroom.data.model.AvatarItem

/** `{ selected = item }` */
internal class SelectAvatarAction(
    private val item: AvatarItem,
    private val selected: MutableState<AvatarItem?>,
) : () -> Unit {
    override fun invoke() {
        `AvatarMarketScreen$lambda$7`(selected, item)
    }
}

/*
 * A semantics block that sets an emoji button's content description from the emoji via L;
 * EmojiPickerItem remembers one per emoji.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

import com.belrator.blurroom.i18n.L

internal class EmojiSendDescription(
    private val emoji: String,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(p: SemanticsPropertyReceiver) {
        p.contentDescription = L("{0} gönder", emoji)
    }
}

/*
 * Draws one emoji from a list as a 40dp round glass button inside a lazy list. Tapping it passes
 * that emoji to onSend. While coolingDown is true, the button is dimmed and does not respond to
 * taps.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.glass

private class RoomChatEmojiItem(
    private val items: List<String>,
    private val coolingDown: Boolean,
    private val onSend: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items. The emoji string serves as both the click payload and
        // the accessibility label.
        val e = items[index]
        // Alpha 0.4 and the clickable's enabled flag both follow coolingDown, so the button looks
        // dimmed exactly when it is disabled. The click handler is remembered with onSend and e as
        // keys, so it is rebuilt only when one of them changes.
        Box(
            modifier = Modifier
                .size(40.dp)
                .alpha(if (coolingDown) 0.4f else 1f)
                .glass(shape = CircleShape)
                .clickable(
                    enabled = !coolingDown,
                    role = Role.Button,
                    onClick = remember(onSend, e) { RoomChatSendClick(onSend, e) },
                )
                .semantics { contentDescription = e },
            contentAlignment = Alignment.Center,
        ) {
            Text(e, fontSize = 18.sp)
        }
    }
}

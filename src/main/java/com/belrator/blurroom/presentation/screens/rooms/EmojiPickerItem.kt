/*
 * Draws one emoji circle from the recent list that sends its emoji when tapped, and is dimmed and
 * disabled while coolingDown is true.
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
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.glass

@Composable
fun LazyItemScope.EmojiPickerItem(
    recent: List<String>,
    index: Int,
    coolingDown: Boolean,
    onSend: (String) -> Unit,
) {
    val emoji = recent[index]
    Box(
        Modifier
            .size(40.dp)
            .alpha(if (coolingDown) 0.4f else 1f)
            .glass(CircleShape)
            .clickable(
                enabled = !coolingDown,
                role = Role.Button,
                onClick = remember(onSend, emoji) { { onSend(emoji) } },
            )
            .semantics(mergeDescendants = false, properties = remember(emoji) { EmojiSendDescription(emoji) }),
        contentAlignment = Alignment.Center,
    ) {
        // The 18 sp glyph sits in the 40 dp circle and is centred by contentAlignment.
        Text(emoji, fontSize = 18.sp)
    }
}

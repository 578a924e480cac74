/*
 * Draws three stateless controls. Each takes its label or selection from the caller and only
 * reports taps through a callback, so the caller must pass the new value back for the highlight to
 * move. The kind switch matches the passed key against two fixed keys, while the chip tints itself
 * from whatever color it is given.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

// Part of the avatar market screen: the small text link, the avatar/frame kind
// switch and the selectable chip.

@Composable
private fun SmallLink(text: String, onClick: () -> Unit) {
    // Clip comes before clickable so the ripple stays inside the 6dp corners. Padding comes after
    // it, so the 2dp margin is also tappable.
    Text(
        text, color = accentSoft, fontSize = 12.sp,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(role = Role.Button, onClick = onClick).padding(2.dp),
    )
}

/** Avatar/çerçeve segment. */
@Composable
private fun KindSwitch(kind: String, onKind: (String) -> Unit) {
    // The track's 22dp radius minus its 4dp padding equals each segment's 18dp radius, so the
    // highlight sits evenly inside the glass track.
    Row(
        modifier = Modifier.fillMaxWidth().height(44.dp)
            .glass(shape = RoundedCornerShape(22.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The keys "avatar" and "frame" are what onKind receives and what kind is compared
        // against. Any other kind value leaves both segments unselected. Labels pass through L for
        // display only.
        listOf(
            "avatar" to L("Avatarlar"),
            "frame" to L("Çerçeveler"),
        ).forEach { (k, label) ->
            val selected = kind == k
            // weight(1f) splits the row into equal halves, and the selected half gets a 25% accent
            // fill.
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight()
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (selected) accent.copy(alpha = 0.25f) else Color.Transparent)
                    .clickable(role = Role.Tab) { onKind(k) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (selected) textPrimary else textSecondary,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}

@Composable
private fun Chip(text: String, selected: Boolean, color: Color, onClick: () -> Unit) {
    // When selected, the given color fills the chip at 22% alpha and draws the 1dp border at 60%.
    // Otherwise the theme glass colors are used, so color has no visible effect until the chip is
    // selected.
    Box(
        Modifier
            .height(34.dp)
            .clip(CircleShape)
            .background(if (selected) color.copy(alpha = 0.22f) else glassFill)
            .border(1.dp, if (selected) color.copy(alpha = 0.6f) else glassBorder, CircleShape)
            .clickable(role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text, color = if (selected) textPrimary else textSecondary, fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

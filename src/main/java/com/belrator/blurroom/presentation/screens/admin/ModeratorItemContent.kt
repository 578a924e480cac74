/*
 * Draws one moderator row of a lazy list: a shield icon, the moderator's name, a line saying who
 * granted the role and when, and a revoke button. The button does not revoke anything itself; it
 * only stores this row's moderator in the shared confirmRevoke state, and busy decides whether it
 * can be pressed.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textTertiary

/** Her moderatör satırı giydirici; kalıcı yetki rozeti, kart ve "Yetkiyi al" aksiyonu. */
internal class ModeratorItemContent(
    private val items: List<PermModerator>,
    private val confirmRevoke: MutableState<PermModerator?>,
    private val busy: State<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // idx must be a valid index into items, so the list handed to the lazy list and this one
        // must match in size.
        val mod = items[idx]
        GlassCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Shield, null, Modifier.size(18.dp), tint = accentSoft)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    // A blank username falls back to uid, so an unnamed moderator still shows an
                    // identifier.
                    Text(
                        mod.username.ifBlank { mod.uid },
                        color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                    )
                    // Blank parts are dropped before joining, so a granter with a blank date gives
                    // just "Atayan: <name>" with no dangling separator.
                    Text(
                        listOfNotNull(
                            mod.grantedByName.takeIf { it.isNotBlank() }?.let { "Atayan: $it" },
                            dateText(mod.grantedAt).takeIf { it.isNotBlank() }
                        ).joinToString(" · "),
                        color = textTertiary, fontSize = 12.sp
                    )
                }
                // Reading busy.value here recomposes the row when it changes, keeping the button
                // disabled while busy is true.
                GlassPillButton(
                    "Yetkiyi al", { confirmRevoke.value = mod },
                    enabled = !busy.value, color = rose, height = 36.dp
                )
            }
        }
    }
}

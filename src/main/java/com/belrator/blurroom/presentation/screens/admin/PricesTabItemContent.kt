/*
 * Renders one editable price row: the entry at index gives a type key and two labels, draft holds
 * unsaved edits keyed by type, and current supplies defaults, live prices and the min and max
 * range. The stepper writes each change back into draft, which is snapshot state, so the row
 * recomposes with the new value. A subtitle shows the default and, when the draft differs from the
 * live price, the live value in gold.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.remote.PricesBody
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

class PricesTabItemContent(
    private val items: List<Pair<String, Pair<String, String>>>,
    private val draft: SnapshotStateMap<String, Int>,
    private val current: PricesBody,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val (type, labels) = items[index]
        // Unsaved draft value, else the default, else 1
        val draftVal = draft[type] ?: current.defaults[type] ?: 1
        // Read apart from draftVal so the subtitle shows a default only when one exists, not the
        // fallback of 1.
        val defaultVal = current.defaults[type]
        val liveVal = current.prices[type]
        // A missing live price counts as changed; for example, live 5 and draft 7 give true, while
        // live 5 and draft 5 give false.
        val changedFromLive = liveVal == null || liveVal != draftVal
        GlassCard {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        labels.first,
                        color = textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        labels.second,
                        color = textSecondary,
                        fontSize = 12.sp
                    )
                    // With no default the text begins with the separator, and it is empty only
                    // when there is no default and no changed live price to show.
                    val sub = buildString {
                        if (defaultVal != null) append("Varsayılan $defaultVal")
                        if (changedFromLive && liveVal != null) append(" · şu an $liveVal")
                    }
                    if (sub.isNotEmpty()) {
                        Text(
                            sub,
                            color = if (changedFromLive) gold else textTertiary,
                            fontSize = 11.sp
                        )
                    }
                }
                Spacer(Modifier.width(8.dp))
                PriceStepper(
                    value = draftVal,
                    min = current.min,
                    max = current.max,
                    onChange = remember(draft, type) { { newValue: Int -> draft[type] = newValue } }
                )
            }
        }
    }
}

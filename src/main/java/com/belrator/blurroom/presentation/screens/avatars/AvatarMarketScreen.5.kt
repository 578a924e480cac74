/*
 * Builds two pieces of the avatar market UI: a pulsing badge and a horizontally scrolling strip of
 * avatar collections. The strip holds no selection state of its own. The caller passes in the
 * selected collection name and gets each tap back through onPick, where null stands for the
 * all-collections entry.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.data.model.AvatarCollection
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.rose

// Small "live" pill whose dot pulses in opacity.
@Composable
private fun LiveBadge() {
    val transition = androidx.compose.animation.core.rememberInfiniteTransition(label = "live")
    // Opacity runs from 0.35 to 1 over 700 ms and then reverses, so the dot fades out and back in
    // rather than jumping, for a full cycle of 1.4 s.
    val dotAlpha by transition.animateFloat(0.35f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "a")
    Row(Modifier.clip(RoundedCornerShape(6.dp)).background(rose).padding(horizontal = 4.dp, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Alpha comes before clip and background, so the white circle fill itself is what fades.
        Box(Modifier.size(4.dp).alpha(dotAlpha).clip(androidx.compose.foundation.shape.CircleShape).background(Color.White))
        Spacer(Modifier.width(2.dp))
        Text("CANLI", color = ink, fontSize = 8.sp, lineHeight = 10.sp, fontWeight = FontWeight.Bold)
    }
}

// Horizontal list of collections, led by an "all collections" card that clears the selection.
@Composable
private fun CollectionStrip(collections: List<AvatarCollection>, selected: String?, frames: Boolean, onPick: (String?) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // This lead card shows the first cover of each collection, skipping collections with no
        // covers, up to three. For example, with four collections where the second has no covers,
        // it shows the covers of the first, third and fourth. It counts as selected only when
        // selected is null.
        item {
            CollectionCard(
                L("Tüm koleksiyonlar"),
                collections.mapNotNull { it.covers.firstOrNull() }.take(3),
                null,
                selected == null,
                frames,
                { onPick(null) },
            )
        }
        // Keys are collection names, so names must be unique, because LazyRow rejects duplicate
        // keys. Selection is also matched by name.
        items(collections, key = { it.name }) { col ->
            CollectionCard(
                L(col.name),
                col.covers,
                "${col.count} ${L("avatar")}",
                selected == col.name,
                frames,
                { onPick(col.name) },
            )
        }
    }
}

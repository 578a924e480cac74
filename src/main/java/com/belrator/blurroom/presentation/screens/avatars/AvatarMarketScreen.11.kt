/*
 * Draws two pieces of the avatar market screen: a pulsing placeholder card, and a bottom sheet for
 * giving an avatar item to a friend. The placeholder's alpha loops between 0.45 and 0.9 and fades
 * the whole card at once. The gift sheet keeps the picked friend in local state. Tapping a row or
 * its radio sets that friend, which opens a confirm dialog whose button hands the friend to
 * onGift. The caller owns loading, dismissal and removing the sheet.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary

/**
 * Grey placeholder card with an avatar-sized circle on the left and three text-like bars on the
 * right, with no data behind it.
 */
@Composable
private fun SkeletonCard() {
    // Tween of 720 ms with RepeatMode.Reverse, so one full dim-bright-dim cycle takes 1440 ms and
    // never stops while the card is composed.
    val pulse by rememberInfiniteTransition(label = "skeleton").animateFloat(
        initialValue = 0.45f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(
            tween(720, easing = EaseInOut),
            RepeatMode.Reverse,
        ),
        label = "skeleton-alpha",
    )
    // Alpha comes before clip, background and border, so the pulse fades the fill, the outline and
    // both child shapes together.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(128.dp)
            .alpha(pulse)
            .clip(RoundedCornerShape(24.dp))
            .background(Color.White.copy(alpha = 0.045f))
            .border(1.dp, Color.White.copy(alpha = 0.07f), RoundedCornerShape(24.dp)),
    ) {
        // Sits at the Box's default top-start corner: 14dp padding plus the 86dp circle uses 114dp
        // of the 128dp height.
        Box(
            Modifier
                .padding(14.dp)
                .size(86.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.07f)),
        )
        // Pinned to the card's right edge and centred vertically, so the bars never overlap the
        // circle on the left.
        Column(
            Modifier
                .align(Alignment.CenterEnd)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Index 0 gives a 120x16dp title bar, index 1 a shorter 86x10dp bar, and index 2 a
            // 120x10dp bar.
            repeat(3) {
                Box(
                    Modifier
                        .width(if (it == 1) 86.dp else 120.dp)
                        .height(if (it == 0) 16.dp else 10.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.065f)),
                )
            }
        }
    }
}

/**
 * Shows the item's name and price, lists friends to pick one, and confirms before calling onGift.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GiftFriendSheet(item: AvatarItem, friends: List<Friend>, isLoading: Boolean, onDismiss: () -> Unit, onGift: (Friend) -> Unit) {
    // Remembered here, so the pick survives recomposition but starts again at null each time the
    // sheet enters composition; null means no dialog.
    var selected by remember { mutableStateOf<Friend?>(null) }
    // The sheet only reports a dismiss request through onDismiss, so it stays visible until the
    // caller stops composing it.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
            // L fills {0} with the item name; the next line fills it with item.price.
            Text(L("{0} · hediye et", item.name), color = TextPrimary, style = MaterialTheme.typography.headlineSmall)
            Text(L("{0} altın senden düşer; avatar arkadaşının koleksiyonuna eklenir.", item.price), color = TextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            // With an empty list no rows exist, so selected can never be set and the confirm
            // dialog never appears.
            if (friends.isEmpty()) EmptyState(Icons.Default.People, L("Arkadaş yok"), L("Hediye için önce arkadaş ekle.")) else {
                // Capped at 380dp, so a long friend list scrolls inside the sheet.
                LazyColumn(Modifier.heightIn(max = 380.dp)) {
                    // friendId is the lazy-list key and must be unique among friends, or the list
                    // fails at runtime.
                    items(friends, key = { it.friendId }) { f ->
                        Row(Modifier.fillMaxWidth().clickable { selected = f }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            RemoteImage(f.avatar, Modifier.size(42.dp).clip(CircleShape), ContentScale.Crop)
                            Spacer(Modifier.width(10.dp)); Text(f.name, color = TextPrimary, modifier = Modifier.weight(1f))
                            // Compares by friendId rather than object equality, so a reloaded
                            // Friend with the same id still shows as selected.
                            RadioButton(selected = selected?.friendId == f.friendId, onClick = { selected = f })
                        }
                    }
                }
            }
        }
    }
    // Asks to confirm the gift once a friend has been picked.
    selected?.let { f ->
        AlertDialog(
            onDismissRequest = { selected = null },
            confirmButton = { TextButton(onClick = { onGift(f) }, enabled = !isLoading) { Text(L("hediye et")) } },
            text = { Text(f.name) },
        )
    }
}

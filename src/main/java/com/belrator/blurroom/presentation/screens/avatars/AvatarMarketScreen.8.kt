/*
 * Provides the image loading and placeholder pieces for the avatar market, plus the bottom sheet
 * that inspects one avatar. RemoteImage loads a URL asynchronously, showing Pulse while it loads
 * and a hairline-coloured box with an emoji if loading fails. SkeletonCard stacks three Pulse
 * shapes into a card-shaped placeholder. AvatarDetailSheet hosts shared sheet content in a modal
 * sheet, passing along the item, UI state, user id, busy flag and callbacks unchanged.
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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.presentation.theme.InkHairline
import com.belrator.blurroom.presentation.theme.InkRaised
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.TextPrimary

// ── Sub-composables ───────────────────────────────────────────────────────

@Composable
fun RemoteImage(url: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    // The image has a null content description, so accessibility services skip it. Both the
    // loading and error slots fill the image's bounds, so the placeholder takes up the same space
    // as the finished image.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale,
        loading = { Pulse(Modifier.fillMaxSize()) },
        error = { Box(Modifier.fillMaxSize().background(InkHairline), Alignment.Center) { Text("🧍", fontSize = 32.sp) } },
    )
}

// Translucent white placeholder whose alpha pulses back and forth while content loads.
@Composable
private fun Pulse(modifier: Modifier) {
    val t = rememberInfiniteTransition(label = "pulse")
    // The alpha runs from 0.04 to 0.12 over 800 ms and then back again, so one full pulse lasts
    // 1600 ms.
    val a by t.animateFloat(0.04f, 0.12f, infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "a")
    Box(modifier.background(Color.White.copy(alpha = a)))
}

/**
 * The skeleton has a square image area, a title bar at 70% width and a subtitle bar at 40% width,
 * all spaced 8 dp apart inside 10 dp padding.
 */
@Composable
private fun SkeletonCard() {
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
            .background(InkRaised).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The clip sits in the caller's modifier ahead of Pulse's background, so the pulsing
        // colour is drawn only inside the rounded shape.
        Pulse(Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(16.dp)))
        Pulse(Modifier.fillMaxWidth(0.7f).height(14.dp).clip(RoundedCornerShape(6.dp)))
        Pulse(Modifier.fillMaxWidth(0.4f).height(12.dp).clip(RoundedCornerShape(6.dp)))
    }
}

// ── Avatar Inspect Sheet ──────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AvatarDetailSheet(
    item: AvatarItem,
    state: AvatarMarketViewModel.UiState,
    uid: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    onPrimary: () -> Unit,
    onUnequip: () -> Unit,
    onGift: () -> Unit,
    onPremium: () -> Unit,
) {
    val rColor = rarityColor(item.rarity)

    // skipPartiallyExpanded makes the sheet open straight to full height. A swipe down or a tap
    // outside the sheet calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = InkSheet,
        contentColor = TextPrimary,
    ) {
        // The sheet's ColumnScope is passed in as this, so the shared content can use
        // column-scoped layout modifiers.
        avatarDetailSheetContent(rColor, item, state, onUnequip, onPrimary, onPremium, busy, onGift, uid, this)
    }
}

/*
 * Holds reusable composable lambdas for the avatar market screen: grid cells for the loading
 * skeleton and the paging footer, loading and error slots for Coil's SubcomposeAsyncImage, and
 * labels for the gift and cancel buttons. Each is a top-level val, so every call site receives the
 * same lambda instance.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope

import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.textTertiary

// Placeholder grid cell shown while the avatar list is loading
internal val skeletonGridItem: @Composable LazyGridItemScope.(Int) -> Unit = {
    _ ->
    SkeletonCard()
}

// Footer cell shown while more avatars are being fetched
internal val loadingMoreGridItem: @Composable LazyGridItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The 24dp spinner is centred in a full-width row with 12dp padding, so the footer spans
        // the whole grid row.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            strokeWidth = 2.dp,
        )
    }
}

/**
 * The Loading state argument is ignored, and Pulse fills the image bounds until Coil finishes.
 */
internal val avatarImageLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Pulse(Modifier.fillMaxSize())
}

/**
 * The error details are ignored; every failure shows the same broken-image icon on the glassFill
 * background.
 */
internal val avatarImageError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize().background(glassFill),
        contentAlignment = Alignment.Center,
    ) {
        // Accessibility services read the contentDescription aloud, so it stays a user-facing
        // Turkish string.
        Icon(
            imageVector = Icons.Default.BrokenImage,
            contentDescription = "Görsel yüklenemedi",
            tint = textTertiary,
        )
    }
}

/**
 * The RowScope receiver fits a button's content slot, and the gold colour sets this label apart.
 */
internal val giftButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Hediye et", color = gold)
}

/**
 * No colour is passed, so the text inherits the enclosing content colour.
 */
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Vazgeç")
}

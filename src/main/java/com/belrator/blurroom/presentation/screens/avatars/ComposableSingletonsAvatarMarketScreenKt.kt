/*
 * Shared composable lambdas for the avatar market screen: grid placeholder and paging cells, the
 * loading and error slots of an async avatar image, and two button labels. Each is a top-level
 * value, so every use gets the same lambda instance. The grid cells take a LazyGridItemScope
 * receiver, the image slots a SubcomposeAsyncImageScope receiver, and the labels a RowScope
 * receiver, so each fits only the slot of that scope.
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
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.textTertiary

// Placeholder grid cell shown while the avatar list is loading.
internal val skeletonGridItem: @Composable LazyGridItemScope.(Int) -> Unit = { it: Int ->
    SkeletonCard()
}

// Full-width spinner appended to the grid while more items are loading.
internal val loadingMoreGridItem: @Composable LazyGridItemScope.() -> Unit = {
    Box(
        Modifier.fillMaxWidth().padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The spinner is 24dp and the Box adds 12dp of padding on every side, so this footer row
        // is about 48dp tall.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp), strokeWidth = 2.dp
        )
    }
}

/**
 * The Loading state passed in is not read. Pulse fills the whole image area while the avatar
 * loads.
 */
internal val avatarImageLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    { it: AsyncImagePainter.State.Loading ->
        Pulse(Modifier.fillMaxSize())
    }

/**
 * The glassFill background fills the image area, so a failed avatar takes the same space as a
 * loaded one.
 */
internal val avatarImageError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Box(
        Modifier.fillMaxSize().background(glassFill),
        contentAlignment = Alignment.Center
    ) {
        // The description goes through L, as every visible string in this file does.
        Icon(
            imageVector = Icons.Default.BrokenImage,
            contentDescription = L("Görsel yüklenemedi"),
            tint = textTertiary
        )
    }
}

/**
 * The RowScope receiver matches a button's Row content slot, and gold marks the gift action.
 */
internal val giftButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = L("Hediye et"), color = gold)
}

/**
 * Unlike the gift label, this label sets no color and uses the default text color.
 */
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(L("Vazgeç"))
}

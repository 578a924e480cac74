/*
 * Android versions of two shared composables that load remote images with Coil's AsyncImage: an
 * animated GIF cropped to fill its bounds, and a photo fitted inside its bounds and then zoomed
 * and panned by the caller's values.
 */
package com.belrator.blurroom.presentation.platform

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.AsyncImage
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.request.ImageRequest

@Composable
actual fun AnimatedGif(url: String, contentDescription: String?, modifier: Modifier) {
    val context = LocalContext.current
    // API 28+ cihazlarda platform decoder'ı, daha eskilerde GifDecoder kullanılır.
    val request = remember(url) {
        // The only key is the URL, so the request is reused across recompositions and rebuilt only
        // when the URL changes.
        ImageRequest.Builder(context).data(url)
            .decoderFactory(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) AnimatedImageDecoder.Factory()
                else GifDecoder.Factory()
            )
            .build()
    }
    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

@Composable
actual fun SecurePhoto(url: String, scale: Float, offset: Offset, modifier: Modifier) {
    // Scale and offset go through graphicsLayer, so they transform the drawn layer after Fit
    // layout without remeasuring, and scaling is around the layer's center by default.
    AsyncImage(
        model = url,
        contentDescription = "Fotoğraf",
        modifier = modifier.graphicsLayer { scaleX = scale; scaleY = scale; translationX = offset.x; translationY = offset.y },
        contentScale = ContentScale.Fit,
    )
}

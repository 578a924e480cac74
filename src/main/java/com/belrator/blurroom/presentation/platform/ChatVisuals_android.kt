/*
 * Android versions of two Coil image composables. AnimatedGif picks an animated decoder by OS
 * level and crops to fill its bounds. SecurePhoto fits a photo inside its bounds and applies the
 * caller's zoom and pan through a graphics layer.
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
import com.belrator.blurroom.i18n.L

@Composable
fun AnimatedGif(url: String, contentDescription: String?, modifier: Modifier) {
    val context = LocalContext.current
    // Keyed on url, so the request and its decoder choice are rebuilt only when the url changes,
    // not on every recomposition.
    val request = remember(url) {
        // Android P and later use the platform-backed AnimatedImageDecoder; older devices fall
        // back to GifDecoder.
        ImageRequest.Builder(context)
            .data(url)
            .decoderFactory(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) AnimatedImageDecoder.Factory() else GifDecoder.Factory())
            .build()
    }
    AsyncImage(model = request, contentDescription = contentDescription, modifier = modifier, contentScale = ContentScale.Crop)
}

@Composable
fun SecurePhoto(url: String, scale: Float, offset: Offset, modifier: Modifier) {
    AsyncImage(
        model = url,
        contentDescription = L("Fotoğraf"),
        modifier = modifier.graphicsLayer {
            // Applied at draw time, so zoom and pan cause no relayout; scale 2 doubles the image
            // around the layer's center.
            scaleX = scale; scaleY = scale
            translationX = offset.x; translationY = offset.y
        },
        contentScale = ContentScale.Fit,
    )
}

/*
 * Shows messages collected from ToastBus as a centred, fading text bubble near the bottom of the
 * screen. The collector writes the shared text and visible states, and AnimatedVisibility redraws
 * whenever they change. Messages are handled strictly one after another, because the next one is
 * read only after the current one's show-and-hide cycle ends.
 */
package com.belrator.blurroom.presentation.platform

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary

import kotlinx.coroutines.delay

@Composable
fun ToastHost(modifier: Modifier = Modifier) {
    var visible by remember { mutableStateOf(false) }
    var text by remember { mutableStateOf("") }
    // With the Unit key, the collector starts once when the host enters composition and is not
    // restarted on recomposition.
    LaunchedEffect(Unit) {
        ToastBus.messages.collect { (msg, isLong) ->
            text = msg
            visible = true
            // Long messages stay 3.5 s and others 2 s; for example, a short message shows from 0
            // to 2 s, hides, and the next begins at 2.25 s.
            delay(if (isLong) 3500 else 2000)
            visible = false
            // This pause lets the fade-out finish before the next message replaces text.
            delay(250)
        }
    }
    // The toast sits 88 dp above the bottom system-bar inset.
    Box(
        modifier = modifier
            .fillMaxSize()
            .systemBarsPadding()
            .padding(bottom = 88.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
            Text(
                text = text,
                color = textPrimary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(inkSheet)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            )
        }
    }
}

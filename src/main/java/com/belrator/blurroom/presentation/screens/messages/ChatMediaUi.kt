/*
 * Renders the chat's media pieces: the photo-type choice sheet, the photo and voice bubble bodies,
 * the recording bar, the Premium and pay-to-open dialogs, and a full-screen zoomable viewer. The
 * bubbles read a Message and call into ChatMediaService: photo bubbles fetch a download URL for
 * the sender's preview, and voice bubbles follow the service's shared playback state and advance
 * it with tick calls. Every composable reports user intent only through callbacks such as onPick,
 * onOpen, onPlay, onConfirm and onClose, so showing, hiding and charging stay with the caller. The
 * viewer keeps zoom and pan in Animatables bounded by the measured viewport.
 */
package com.belrator.blurroom.presentation.screens.messages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.belrator.blurroom.data.model.Message
import com.belrator.blurroom.data.service.ChatMediaService
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.goldBrush
import com.belrator.blurroom.presentation.platform.SecureFullScreenDialog
import com.belrator.blurroom.presentation.platform.SecurePhoto
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.chat.OpenedPhoto
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.format.pad2
import com.belrator.blurroom.utils.GoldPrices
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Upper bound for pinch zoom in PhotoViewer. Scale is coerced into 1..5, so a pinch that would
 * reach 6x stops at 5x.
 */
private const val PHOTO_MAX_SCALE = 5f

/**
 * The scale a double tap jumps to from the unzoomed state. A second double tap returns to 1x.
 */
private const val PHOTO_DOUBLE_TAP_SCALE = 2.5f

/** Fotoğraf türü seçim alt sayfası: normal ya da tek seferlik. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttachSheet(
    onDismiss: () -> Unit,
    onPick: (viewOnce: Boolean) -> Unit,
) {
    // Dismissing the sheet only calls onDismiss. The caller owns the visibility flag and must drop
    // the sheet itself, both here and after onPick.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = inkSheet,
        contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                L("Fotoğraf gönder"),
                color = textPrimary,
                style = MaterialTheme.typography.titleLarge
            )
            // The price comes from GoldPrices.photoOpen, so this text, the bubble pill and the
            // confirm dialog always show the same amount.
            Text(
                L(
                    "Arkadaşın fotoğrafı {0} altınla açar; açmazsa altını gitmez.",
                    GoldPrices.photoOpen
                ),
                color = textSecondary,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(4.dp))
            // onPick(false) asks for a normal photo: the recipient pays once and can view it
            // again.
            AttachOption(
                icon = Icons.Default.Image,
                title = L("Fotoğraf"),
                subtitle = L("Arkadaşın bir kez öder, sonra istediği kadar bakar"),
                onClick = { onPick(false) },
            )
            // onPick(true) asks for a view-once photo, which PhotoBubbleContent reduces to a trace
            // after it is opened.
            AttachOption(
                icon = Icons.Default.Timer,
                title = L("Tek seferlik fotoğraf"),
                subtitle = L("Bir kez açılır, sonra görünmez; ekran görüntüsü alınamaz"),
                onClick = { onPick(true) },
            )
        }
    }
}

/**
 * One tappable choice row: an icon in a tinted circle, then a title over a subtitle.
 */
@Composable
private fun AttachOption(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    // The modifier order matters here. clip comes before background and clickable, so the fill and
    // the ripple follow the rounded shape. padding comes last, so the padded area also accepts
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(glassFill)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(accent.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(22.dp), tint = accentSoft) }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column the remaining width, so a long subtitle wraps instead
        // of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(subtitle, color = textSecondary, fontSize = 12.sp)
        }
    }
}

/** Fotoğraf balonu içi. */
@Composable
fun PhotoBubbleContent(
    message: Message,
    isMine: Boolean,
    media: ChatMediaService,
    onOpen: () -> Unit,
) {
    // Any non-null openedAt counts as opened. Only presence is checked, the timestamp value itself
    // is not.
    val opened = message.openedAt != null
    // A blank path is treated the same as server-side deletion: there is nothing to download, so
    // the photo cannot be opened.
    val unavailable = message.mediaDeleted || message.mediaPath.isBlank()
    // Açılmış tek seferlik fotoğraf artık gösterilmez.
    val effectivelyGone = (message.viewOnce && opened)

    val onBubble = if (isMine) ink else textPrimary
    val onBubbleSoft = if (isMine) ink.copy(alpha = 0.65f) else textSecondary

    // Açılmış ya da silinmiş tek seferlik fotoğraf için zarf yerine yalnızca bir iz kalır.
    if (message.viewOnce && (opened || unavailable)) {
        // This row replaces the whole bubble body. A view-once photo that was opened or deleted
        // gets no box, no preview and no price.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.VisibilityOff,
                null,
                Modifier.size(16.dp),
                tint = onBubbleSoft
            )
            Spacer(Modifier.width(6.dp))
            Text(
                L("Tek seferlik fotoğraf · açıldı"),
                color = onBubbleSoft,
                fontSize = 13.sp,
                fontStyle = FontStyle.Italic,
            )
        }
        // Everything below handles normal photos of any state, and view-once photos that are still
        // unopened and available.
        return
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Fixed 220x160 dp box. The gradient is what shows while the sender's preview URL is still
        // loading, or when there is no preview at all.
        Box(
            modifier = Modifier
                .size(width = 220.dp, height = 160.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(
                    Brush.linearGradient(listOf(Color(0xFF2B2550), Color(0xFF15182C))),
                )
                .clickable(
                    enabled = !unavailable && (!effectivelyGone || isMine),
                    role = Role.Button,
                    onClick = onOpen,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Gönderen kendi fotoğrafının önizlemesini görür.
            if (isMine && !unavailable) {
                val path = message.mediaPath
                // produceState starts at null and fills in with the result of media.downloadUrl.
                // Keying on path restarts the fetch if the message's media path changes. Until a
                // value arrives, no AsyncImage is composed.
                val url by produceState<String?>(null, path) { value = media.downloadUrl(path) }
                url?.let {
                    AsyncImage(
                        model = it,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            // Tek seferlik fotoğrafın önizlemesi bulanık.
                            .blur(if (message.viewOnce) 18.dp else 0.dp),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            // A sender looking at their own normal photo sees only the clear preview, with no
            // overlay icon or label inside the box. A sender's view-once photo continues, so its
            // blurred preview gets the Timer overlay.
            if (isMine && !message.viewOnce && !unavailable) return@Box // kendi kopyan: zaten net

            // The first matching case wins. For example, a received, unopened normal photo gets
            // Lock, a received normal photo already opened gets Image, and any view-once photo
            // still shown here gets Timer.
            val icon = when {
                unavailable -> Icons.Default.VisibilityOff
                effectivelyGone -> Icons.Default.VisibilityOff
                message.viewOnce -> Icons.Default.Timer
                !isMine && !opened -> Icons.Default.Lock
                else -> Icons.Default.Image
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.35f)),
                    contentAlignment = Alignment.Center,
                ) { Icon(icon, null, Modifier.size(24.dp), tint = Color.White) }
                // The gold price pill appears only for the recipient, only before opening, and
                // only while the media exists. A received view-once photo shows it together with
                // the Timer icon.
                if (!isMine && !opened && !unavailable) {
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(goldBrush)
                            .padding(horizontal = 12.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) { Text(L("{0} altınla aç", GoldPrices.photoOpen), color = ink, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                }
            }
        }
        // The caption depends on availability, type, direction and opened state. For example, a
        // received normal photo that was already opened reads as free to view again, while the
        // sender of an unopened view-once photo sees "not opened yet".
        val label = when {
            unavailable -> L("Fotoğraf artık yok")
            message.viewOnce -> if (isMine) L(if (opened) "Tek seferlik · açıldı" else "Tek seferlik · henüz açılmadı") else L(if (opened) "Tek seferlik · açtın" else "Tek seferlik fotoğraf")
            else -> if (isMine) L(if (opened) "Fotoğraf · açıldı" else "Fotoğraf · henüz açılmadı") else L(if (opened) "Fotoğraf · tekrar bakmak ücretsiz" else "Fotoğraf")
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                if (message.viewOnce) Icons.Default.Timer else Icons.Default.PhotoCamera,
                null,
                Modifier.size(14.dp),
                tint = onBubbleSoft,
            )
            Spacer(Modifier.width(5.dp))
            Text(label, color = onBubbleSoft, fontSize = 12.sp)
        }
    }
}

// ─── Sesli mesaj ───────────────────────────────────────────────────────────

private const val VOICE_BARS = 26

@Composable
fun VoiceBubbleContent(
    message: Message,
    isMine: Boolean,
    media: ChatMediaService,
    onPlay: () -> Unit,
) {
    // playback is one shared state for all voice bubbles. At most one message is active at a time,
    // and the others render as stopped at position zero.
    val player by media.playback.collectAsState()
    val active = player?.messageId == message.id
    // The player!! here cannot fail, because active is only true when player is non-null and its
    // messageId matches this message.
    val playing = active && player!!.playing

    // Oynarken konumu canlı yürüt; çalma durunca döngü biter.
    LaunchedEffect(playing) {
        // The effect restarts whenever playing changes. While true, it calls media.tick() every
        // 200 ms so the service can refresh its position. When playing turns false, the running
        // loop is cancelled and the new launch does nothing.
        while (playing) { media.tick(); delay(200) }
    }

    // The player's duration is used only when it is active and positive. Otherwise the duration
    // stored on the message applies, which covers bubbles that are not playing and a player that
    // has not yet reported a length.
    val duration = (if (active) player!!.durationMs else 0).takeIf { it > 0 }
        ?: message.mediaDurationMs.toInt()
    // The floor of 1 ms keeps the progress division below from dividing by zero when no duration
    // is known.
    val durationMs = duration.coerceAtLeast(1)
    val positionMs = if (active) player!!.positionMs else 0

    val onBubble = if (isMine) ink else textPrimary
    val track = if (isMine) ink.copy(alpha = 0.25f) else glassBorder
    val onBubbleSoft = if (isMine) ink.copy(alpha = 0.65f) else textSecondary

    // The fixed 220 dp width keeps every voice bubble the same size, whatever its length.
    Row(modifier = Modifier.width(220.dp), verticalAlignment = Alignment.CenterVertically) {
        // Oynat/duraklat.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(
                    if (isMine) ink.copy(alpha = 0.15f) else accent.copy(alpha = 0.22f)
                )
                .clickable(role = Role.Button, onClick = onPlay)
                .semantics { contentDescription = L(if (playing) "Duraklat" else "Sesli mesajı oynat") },
            contentAlignment = Alignment.Center,
        ) {
            // The icon follows playing, not active. A paused active message shows Play again while
            // keeping its position.
            Icon(
                if (playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                null,
                Modifier.size(24.dp),
                tint = onBubble,
            )
        }
        Spacer(Modifier.width(10.dp))

        Column(modifier = Modifier.weight(1f)) {
            // Dalga çizgisi mesaja sabit; her çizimde aynı kalsın. İlerleme onu boyuyor.
            val wave = remember(message.id) {
                // Seeding with the message id's hash gives the same bar heights for the same
                // message every time, even after the bubble leaves composition and returns.
                // remember alone would only keep them for one composition.
                val rng = Random(message.id.hashCode())
                // Each height fraction falls in 0.3 to 1.0, so no bar collapses to nothing.
                List(VOICE_BARS) { rng.nextFloat() * 0.7f + 0.3f }
            }
            // For example, 3000 ms into a 12000 ms clip gives 0.25. Bars whose index divided by 26
            // is below that, indices 0 to 6, are drawn as played, so 7 bars.
            val progress = positionMs.toFloat() / durationMs
            Row(
                modifier = Modifier.height(26.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                wave.forEachIndexed { i, h ->
                    val played = i / VOICE_BARS.toFloat() < progress
                    // Each bar is 3 dp wide, with height h times the 26 dp row. SpaceBetween
                    // spreads the 26 bars across the full width.
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .fillMaxHeight(h)
                            .clip(CircleShape)
                            .background(if (played) onBubble else track),
                    )
                }
            }
            Spacer(Modifier.height(3.dp))
            // Süre; oynuyorken kalan değil, geçen.
            Text(
                clock(if (active) positionMs else durationMs),
                color = onBubbleSoft,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Formats milliseconds as minutes, a colon, then the seconds passed through pad2.
 */
private fun clock(ms: Int): String {
    // Integer division drops the sub-second part, so 75500 ms becomes 75 s.
    val total = ms / 1000
    // 75 s gives minutes 1 and seconds 15. Minutes are never wrapped into hours, so 3725 s shows
    // minutes as 62.
    return "${total / 60}:${(total % 60).pad2()}"
}

/** Kayıt çubuğu: geçen süre, sınır, iptal. */
@Composable
fun RecordingBar(
    since: Long,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Geçen süreyi göstermek için saati 250 ms'de bir yenile.
    val elapsedNow = remember { mutableLongStateOf(nowMillis()) }
    // Keyed on since, so a new recording start restarts the loop. The loop runs until the bar
    // leaves composition, which cancels the coroutine.
    LaunchedEffect(since) {
        while (true) { elapsedNow.longValue = nowMillis(); delay(250) }
    }
    // The value is clamped at zero, so a since value later than the current clock shows 0:00
    // instead of a negative time.
    val elapsedMs = (elapsedNow.longValue - since).coerceAtLeast(0)

    val pulse = rememberInfiniteTransition(label = "rec")
    // The red dot's alpha swings between 0.3 and 1 over 600 ms, then reverses, forever.
    val dot by pulse.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse),
        label = "dot",
    )

    Row(
        modifier = modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(rose.copy(alpha = 0.12f))
            .border(1.dp, rose.copy(alpha = 0.35f), RoundedCornerShape(24.dp))
            .padding(start = 6.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cancel only reports the request through onCancel. Stopping and discarding the recording
        // is up to the caller.
        IconButton(onClick = onCancel) {
            Icon(Icons.Default.Delete, L("Kaydı iptal et"), tint = rose)
        }
        Box(
            modifier = Modifier
                .size(10.dp)
                .alpha(dot)
                .clip(CircleShape)
                .background(rose),
        )
        Spacer(Modifier.width(8.dp))
        // Elapsed time uses the same clock formatting as voice bubbles, so 61000 ms reads with
        // minutes 1 and seconds 1 via pad2.
        Text(
            clock(elapsedMs.toInt()),
            color = textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The weighted spacer pushes the limit text to the right end of the bar.
        Spacer(Modifier.weight(1f))
        // Kayıt süresinin sınırı.
        Text(
            L("en çok {0} dk", 2L),
            color = textTertiary,
            fontSize = 12.sp,
        )
    }
}

/** Sesli mesajın Premium'a özel olduğunu söyleyen uyarı. */
@Composable
fun VoicePremiumHint(onPremium: () -> Unit, onDismiss: () -> Unit) {
    // Neither button closes the dialog by itself. The caller must hide it on onPremium as well as
    // on onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.Lock, null, tint = accentSoft) },
        title = { Text(L("Sesli mesaj Premium'da"), color = textPrimary) },
        text = {
            Text(
                L("Sesli mesaj göndermek için Premium gerekiyor."),
                color = textSecondary,
            )
        },
        confirmButton = { TextButton(onClick = onPremium) { Text(L("Premium'u gör")) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(L("Vazgeç")) } },
        shape = RoundedCornerShape(24.dp),
        containerColor = inkSheet,
    )
}

/** Fotoğrafı açmadan önce altın bedelini soran onay. */
@Composable
fun OpenPhotoConfirm(
    viewOnce: Boolean,
    balance: Int?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Confirming only calls onConfirm. Charging the gold, opening the photo and closing the dialog
    // are handled by the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.Lock, null, tint = accentSoft) },
        title = { Text(if (viewOnce) L("Tek seferlik fotoğraf") else L("Fotoğrafı aç"), color = textPrimary) },
        text = {
            Text(
                buildString {
                    // The first sentence explains the access rule. For view-once, closing the
                    // viewer ends access. For a normal photo, one payment allows unlimited
                    // viewing.
                    append(if (viewOnce) L("Bir kez görebilirsin; kapatınca bir daha açılmaz. ") else L("Bir kez ödersin, sonra istediğin kadar bakarsın. "))
                    append(L("Açmak {0} altın.", GoldPrices.photoOpen))
                    // When the balance is unknown (null), the balance line is left out rather than
                    // showing an empty value.
                    if (balance != null) append(L("\n\nBakiyen: {0} altın", balance))
                },
                color = textSecondary,
            )
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text(L("{0} altınla aç", GoldPrices.photoOpen)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(L("Vazgeç")) } },
        shape = RoundedCornerShape(24.dp),
        containerColor = inkSheet,
    )
}

/** Açılan fotoğrafı tam ekranda, yakınlaştırılabilir gösterir. */
@Composable
fun PhotoViewer(photo: OpenedPhoto, onClose: () -> Unit) {
    // All viewer state below is created inside the dialog content, so each time the viewer opens
    // it starts at 1x, centred, with the top bar visible.
    SecureFullScreenDialog(onClose) {
      val scope = rememberCoroutineScope()
      val scale = remember { Animatable(1f) }
      val offset = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
      val viewport = remember { mutableStateOf(IntSize.Zero) }
      val chrome = remember { mutableStateOf(true) }

      // Kaydırmayı, büyütülmüş görsel ekranın dışına taşmayacak şekilde sınırlar.
      fun clamp(point: Offset, s: Float): Offset {
          // The allowed pan is half the extra size per axis. For example, a 1000 px wide viewport
          // at 2.5x allows plus or minus 750 px. At 1x, or before the first size is measured, the
          // limit is 0, so the offset snaps to zero. Callers only pass s of at least 1, so the
          // coerceIn range never inverts.
          val maxX = viewport.value.width * (s - 1f) / 2f
          val maxY = viewport.value.height * (s - 1f) / 2f
          return Offset(
              x = point.x.coerceIn(-maxX, maxX),
              y = point.y.coerceIn(-maxY, maxY),
          )
      }

      // Both pointerInput blocks are keyed on Unit, so their gesture handlers live for the whole
      // dialog. They read scale, offset and viewport at event time rather than capturing values.
      Box(
          modifier = Modifier
              .fillMaxSize()
              .background(Color.Black)
              .onSizeChanged { viewport.value = it }
              .pointerInput(Unit) {
                  // A single tap toggles the top bar. A double tap at or below about 1x zooms in
                  // to 2.5x. Anything larger resets to 1x with no offset.
                  detectTapGestures(
                      onTap = { chrome.value = !chrome.value },
                      onDoubleTap = { point ->
                          val zoomed = scale.value <= 1.01f
                          val newScale = if (zoomed) PHOTO_DOUBLE_TAP_SCALE else 1f
                          val target = if (zoomed) {
                              // The offset is the tapped point's distance from the centre times
                              // the extra scale. It keeps the tapped point under the finger when
                              // scaling is around the centre. For example, a 1000 px viewport
                              // tapped at x 800 gives (500 - 800) * 1.5 = -450.
                              clamp(
                                  Offset(
                                      x = (viewport.value.width / 2f - point.x) * (newScale - 1f),
                                      y = (viewport.value.height / 2f - point.y) * (newScale - 1f),
                                  ),
                                  newScale,
                              )
                          } else Offset.Zero
                          scope.launch { offset.animateTo(target) }
                          scope.launch { scale.animateTo(newScale) }
                      },
                  )
              }
              .pointerInput(Unit) {
                  // Each gesture step multiplies the current scale by the step's zoom factor and
                  // adds pan to the current offset. Scale and offset are therefore updated step by
                  // step, not measured from the gesture's start.
                  detectTransformGestures { _, pan, zoom, _ ->
                      val s = (scale.value * zoom).coerceIn(1f, PHOTO_MAX_SCALE)
                      // Near 1x the offset resets to zero, so a zoomed-out photo always recentres.
                      // Otherwise the new offset is clamped against the new scale, so zooming out
                      // pulls the image back inside the edges.
                      val bounded = if (s <= 1.01f) Offset.Zero else clamp(offset.value + pan, s)
                      // Both snaps run in one coroutine, scale first and then offset, so they land
                      // together. Double tap, by contrast, animates them in two parallel
                      // coroutines.
                      scope.launch {
                          scale.snapTo(s)
                          offset.snapTo(bounded)
                      }
                  }
              },
          contentAlignment = Alignment.Center,
      ) {
          // Reading scale.value and offset.value during composition makes the photo recompose on
          // every animation frame and every gesture step.
          SecurePhoto(
              photo.url,
              scale.value,
              offset.value,
              Modifier.fillMaxSize(),
          )

          // Üst çubuk: kapat ve tek seferlik uyarısı.
          AnimatedVisibility(
              visible = chrome.value,
              modifier = Modifier.align(Alignment.TopCenter),
              enter = fadeIn(),
              exit = fadeOut(),
          ) {
              // The gradient darkens the top edge behind the controls. The safe-drawing inset for
              // top and horizontal sides keeps the close button clear of the status bar and
              // display cutouts.
              Row(
                  modifier = Modifier
                      .fillMaxWidth()
                      .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.55f), Color.Transparent)))
                      .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
                      .padding(12.dp),
                  verticalAlignment = Alignment.CenterVertically,
              ) {
                  // Close goes through the same onClose that SecureFullScreenDialog receives.
                  IconButton(onClick = onClose) {
                      Icon(Icons.Default.Close, L("Kapat"), tint = Color.White)
                  }
                  // The view-once warning appears only in the top bar, so it hides together with
                  // the close button when a tap toggles the bar.
                  if (photo.viewOnce) {
                      Spacer(Modifier.width(4.dp))
                      Icon(Icons.Default.Timer, null, Modifier.size(16.dp), tint = Color.White)
                      Spacer(Modifier.width(6.dp))
                      Text(
                          L("Tek seferlik · kapatınca bir daha açılmaz"),
                          color = Color.White,
                          fontSize = 13.sp
                      )
                  }
              }
          }
      }
    }
}

/** PhotoViewer's clamp for the gesture handlers outside it: the same limit against [box]. */
internal fun photoViewerClamp(box: MutableState<IntSize>, point: Offset, s: Float): Offset {
    val maxX = box.value.width * (s - 1f) / 2f
    val maxY = box.value.height * (s - 1f) / 2f
    return Offset(
        x = point.x.coerceIn(-maxX, maxX),
        y = point.y.coerceIn(-maxY, maxY),
    )
}

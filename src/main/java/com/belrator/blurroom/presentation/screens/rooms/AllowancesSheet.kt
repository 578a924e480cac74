/*
 * Renders the room screen's daily-allowance UI: a small ring button showing how much of the speak
 * allowance is left, and a modal bottom sheet that breaks down every allowance and paid action.
 * Both read a nullable Limits snapshot from the caller, where null means the data is still
 * loading. The sheet shows each item either as an AllowanceRow (remaining/limit with an animated
 * bar) or as an InfoRow (a static price), depending on premium status. Both row kinds draw through
 * RowShell, so every row shares the same glass card and icon badge. resetText turns the speak
 * allowance's reset timestamp into a clock time plus a relative countdown.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import com.belrator.blurroom.shared.format.IstanbulZone
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.rewards.Allowance
import com.belrator.blurroom.shared.rewards.Limits
import com.belrator.blurroom.utils.GoldPrices

/** İnce progress halkası (ring 0..1) — sese çıkma hakkının kalanı. */
@Composable
fun AllowanceRing(
    limits: Limits?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Sınırsız yetkide halka dolu kalır; hak bitince renk altına döner.
    val unlimited = limits?.unlimited == true
    // speak is set to null both when limits are missing and when they are unlimited, so every
    // later check on speak treats those two cases the same way: full ring, accent tint and the
    // generic description.
    val speak = if (limits == null || unlimited) null else limits.speak
    // A zero or negative limit also gives a full ring instead of dividing by zero; for example,
    // remaining 3 of limit 5 gives 0.6.
    val target = if (speak == null || speak.limit <= 0) 1f
                 else speak.remaining.toFloat() / speak.limit
    // Whenever the limits change, the arc sweep animates to the new fraction over 700 ms instead
    // of jumping.
    val ring by animateFloatAsState(target, tween(700), label = "allowance")
    // Only a known, limited speak allowance at exactly zero counts as depleted, so the null and
    // unlimited cases never turn gold.
    val depleted = speak != null && speak.remaining == 0
    val tint = if (depleted) gold else accent
    Box(
        modifier.size(40.dp).glass(shape = CircleShape,
            fill = tint.copy(alpha = 0.10f), border = Color.Transparent)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics {
                // When a speak allowance exists, the description includes remaining and limit;
                // otherwise it falls back to the title text alone.
                contentDescription = speak?.let {
                    L("Bugünkü hakların: sese çıkma {0}/{1}", it.remaining, it.limit)
                } ?: L("Bugünkü hakların")
            },
        contentAlignment = Alignment.Center,
    ) {
        // The 3 dp padding and the half-stroke offsets keep the 3 dp stroke inside the 40 dp
        // circle, so its outer edge is not cut off.
        Canvas(Modifier.fillMaxSize().padding(3.dp)) {
            val stroke = 3.dp.toPx()
            // A faint full circle is drawn first as the track, so the progress arc painted after
            // it sits on top.
            drawArc(tint.copy(alpha = 0.18f), 0f, 360f, false,
                topLeft = Offset(stroke / 2, stroke / 2),
                size = Size(size.width - stroke, size.height - stroke),
                style = Stroke(stroke))
            // The sweep starts at -90 degrees, which is the top of the circle, and runs clockwise
            // for ring times 360 degrees; for example, 0.6 sweeps 216 degrees.
            drawArc(tint, -90f, 360f * ring, false,
                topLeft = Offset(stroke / 2, stroke / 2),
                size = Size(size.width - stroke, size.height - stroke),
                style = Stroke(stroke, cap = StrokeCap.Round))
        }
        // The icon gets no content description because the surrounding Box semantics already
        // describe the whole button.
        Icon(
            Icons.Default.Bolt, null, Modifier.size(18.dp),
            tint = if (depleted) goldSoft else accentSoft,
        )
    }
}

/** "Bugünkü hakların" alt sayfası: günlük haklar ve ücretli işlemler. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllowancesSheet(
    limits: Limits?,
    onDismiss: () -> Unit,
    onPremium: () -> Unit,
    onRewards: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-open stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = inkSheet, contentColor = textPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(L("Bugünkü hakların"), color = textPrimary,
                style = MaterialTheme.typography.headlineMedium)
            // Yenilenme zamanı sese çıkma hakkının resetsAt alanından alınır.
            val resetAt = limits?.speak?.resetsAt?.takeIf { it > 0 }
            // Falls back to the generic nightly-renewal line when there is no speak reset time, or
            // when it is zero or negative.
            Text(
                resetAt?.let { resetText(it) } ?: L("Günlük haklar her gece yenilenir"),
                color = textTertiary, fontSize = 13.sp,
            )
            Spacer(Modifier.height(4.dp))

            // Null limits is the loading state, so no rows and no premium button appear until data
            // arrives.
            if (limits == null) {
                Text(L("Haklar yükleniyor…"), color = textSecondary, fontSize = 14.sp)
            } else {
                // The premium flag decides which items show as counted rows and which as static
                // price rows, and whether the upsell button appears.
                val premium = limits.isPremium

                // Sese çıkma: yöneticiye sınırsız; diğerlerine günlük hak, bitince altın.
                AllowanceRow(
                    Icons.Default.RecordVoiceOver, L("Sese çıkma"), limits.speak,
                    if (limits.unlimited) L("Yönetici olarak sınırsız")
                    else L("Bitince her çıkış {0} altın", limits.speakCost),
                    accent, null,
                    unlimited = limits.unlimited,
                )
                // Süre uzatma: premium'da ücretsiz hak satırı, değilse altın fiyatı.
                if (premium) {
                    // The extend price appears here only as the note for what happens after the
                    // free extends run out.
                    AllowanceRow(
                        Icons.Default.MoreTime, L("Ücretsiz süre uzatma"), limits.freeExtends,
                        L("Bitince her uzatma {0} altın", GoldPrices.extendSession),
                        gold, null,
                    )
                } else {
                    // Non-premium users get no counter for extensions, only the gold price and a
                    // note giving the premium daily count.
                    InfoRow(
                        icon = Icons.Default.MoreTime,
                        title = L("Süre uzatma"),
                        value = L("{0} altın", GoldPrices.extendSession),
                        note = L("Premium'da günde {0} ücretsiz", 10),
                        coin = true,
                    )
                }
                // Arkadaşlık istekleri: varsa ek hak bonusu, bitince her istek altın.
                AllowanceRow(
                    Icons.Default.PersonAdd, L("Arkadaşlık isteği"), limits.friendRequests,
                    when {
                        // The branch order matters: unlimited is checked first, so an unlimited
                        // user never sees the bonus note even if bonus is positive.
                        limits.unlimited -> L("Yönetici olarak sınırsız")
                        // For example, a bonus of 2 produces the bonus text, a middle dot
                        // separator, and then the per-request price.
                        limits.friendRequests.bonus > 0 ->
                            L("+{0} ek hak", limits.friendRequests.bonus) + " · " +
                                L("Bitince her istek {0} altın", GoldPrices.extraFriendRequest)
                        else -> L("Bitince her istek {0} altın", GoldPrices.extraFriendRequest)
                    },
                    mint, null,
                    unlimited = limits.unlimited,
                )
                // Oda açma: premium'da aylık ücretsiz oda sayacı, değilse ek oda ya da altın fiyatı.
                val freeRooms = limits.freeRooms
                if (premium) {
                    // freeRooms.bonus is the only input that changes the note; the price sentence
                    // is always present.
                    val hasBonus = freeRooms.bonus > 0
                    val note = buildString {
                        // The bonus text and its separator are added together, so the note never
                        // starts with a stray dot.
                        if (hasBonus) { append(L("+{0} ek oda", freeRooms.bonus)); append(" · ") }
                        append(L("Bitince her oda {0} altın", GoldPrices.createRoom))
                    }
                    AllowanceRow(
                        Icons.Default.MeetingRoom, L("Ücretsiz oda (bu ay)"), freeRooms,
                        note, accentSoft, null,
                    )
                } else {
                    // Without premium, a positive room bonus becomes the value, shown without a
                    // coin icon. With no bonus, the row shows the gold price with a coin icon and
                    // a note about premium rooms.
                    InfoRow(
                        icon = Icons.Default.MeetingRoom,
                        title = L("Oda açma"),
                        value = if (freeRooms.bonus > 0) L("{0} ek oda", freeRooms.bonus)
                                else L("{0} altın", GoldPrices.createRoom),
                        note = if (freeRooms.bonus > 0)
                                L("Ek odan bitince her oda {0} altın", GoldPrices.createRoom)
                               else L("Premium'da ayda {0} ücretsiz", 5),
                        coin = freeRooms.bonus == 0,
                    )
                }
                // Reklam satırı yalnız günlük reklam hakkı varsa gösterilir.
                if (limits.ad.limit > 0) {
                    // This is the only row given an onClick, so only the ad row is tappable, and
                    // tapping it calls onRewards.
                    AllowanceRow(
                        Icons.Default.PlayCircle, L("Günlük reklam"), limits.ad,
                        L("İzle, +{0} altın kazan", 1), mint, onRewards,
                    )
                }
                // The upsell button appears only for non-premium users, placed after all the rows.
                if (!premium) {
                    Spacer(Modifier.height(6.dp))
                    PrimaryPillButton(
                        text = L("Premium ile daha fazla hak"),
                        onClick = onPremium, modifier = Modifier.fillMaxWidth(),
                        containerColor = gold,
                    )
                }
            }
        }
    }
}

/** Bir hak satırı: ikon + etiket + "kalan/limit" + ince bar (onClick varsa dokunulur). */
@Composable
private fun AllowanceRow(
    icon: ImageVector, title: String, allowance: Allowance,
    note: String, color: Color, onClick: (() -> Unit)? = null,
    unlimited: Boolean = false,
) {
    // Sınırsız hakta bar dolu; hak bitince renk altına döner.
    val frac = if (unlimited) 1f
        else if (allowance.limit <= 0) 0f
        else allowance.remaining.toFloat() / allowance.limit
    // The bar width animates to the new fraction over 600 ms, which is slightly shorter than the
    // ring's animation.
    val bar by animateFloatAsState(frac, tween(600), label = "row")
    // Zero remaining counts as depleted whatever the limit is. For example, 0/0 shows an empty bar
    // in gold, while unlimited never counts as depleted.
    val depleted = !unlimited && allowance.remaining == 0
    val tint = if (depleted) gold else color
    RowShell(icon, tint, onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = textPrimary, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // For unlimited rows, the count text is replaced by a fixed label, while the bar stays
            // full.
            Text(
                if (unlimited) L("Sınırsız") else "${allowance.remaining}/${allowance.limit}",
                color = if (depleted) goldSoft else textPrimary,
                fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        // The track is drawn as the outer box, and the inner box fills the fraction bar of its
        // width; for example, 0.25 fills a quarter of the track.
        Box(
            Modifier.fillMaxWidth().height(6.dp).clip(CircleShape)
                .background(tint.copy(alpha = 0.16f)),
        ) {
            Box(
                Modifier.fillMaxWidth(bar).height(6.dp).clip(CircleShape).background(tint),
            )
        }
        // The space above the note is kept slightly smaller than the space above the bar.
        Spacer(Modifier.height(6.dp))
        Text(note, color = textTertiary, fontSize = 12.sp)
    }
}

/** Bilgi satırı (bar yok): ikon + etiket + değer + not. */
@Composable
private fun InfoRow(
    icon: ImageVector, title: String, value: String, note: String, coin: Boolean,
) {
    // Info rows always use textSecondary for the badge and are never clickable.
    RowShell(icon, textSecondary, onClick = null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = textPrimary, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // The coin icon and its gap are shown only when coin is true, and only then does the
            // value turn goldSoft.
            if (coin) { CoinIcon(size = 14.dp); Spacer(Modifier.width(5.dp)) }
            Text(value, color = if (coin) goldSoft else textPrimary,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        // The spacing here is tighter than in AllowanceRow because there is no bar between the
        // title and the note.
        Spacer(Modifier.height(4.dp))
        Text(note, color = textTertiary, fontSize = 12.sp)
    }
}

/** Ortak satır kabuğu: cam zemin, renkli ikon rozeti ve içerik sütunu. */
@Composable
private fun RowShell(
    icon: ImageVector, tint: Color, onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // clickable is added only when onClick is non-null, so static rows get no ripple and no button
    // role. It is applied before the padding, so the touch area covers the whole padded card.
    Row(
        Modifier.fillMaxWidth().glass(shape = RoundedCornerShape(16.dp))
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge uses the row's tint at low alpha for its background and full strength for the
        // icon, so a depleted row's gold shows in both.
        Box(
            Modifier.size(36.dp).clip(CircleShape).background(tint.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(19.dp), tint = tint) }
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the content column take all the width left after the badge and the
        // spacer.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) { content() }
    }
}

/** Yenilenme anı: "Günlük haklar 09:42'da yenilenir · 8 dk sonra". */
private fun resetText(at: Long): String {
    // The delta is clamped at zero, so a reset time that has already passed reads as 0 minutes
    // instead of a negative value.
    val delta = (at - nowMillis()).coerceAtLeast(0)
    // The clock part is formatted from the absolute time with TrDateStyle.Time in IstanbulZone,
    // separately from the relative part.
    val clock = formatTr(at, TrDateStyle.Time, IstanbulZone)
    // Integer division drops leftover seconds. For example, 7,530,000 ms is 125 minutes, which
    // gives 2 hours and 5 minutes, and anything under a minute shows as 0 minutes.
    val mins = delta / 60_000
    // At 60 minutes or more, the text switches to hours plus leftover minutes; below that, it
    // shows minutes only.
    val rel = if (mins >= 60) L("{0} sa {1} dk sonra", mins / 60, mins % 60)
              else L("{0} dk sonra", mins)
    return L("Günlük haklar {0}'da yenilenir · {1}", clock, rel)
}

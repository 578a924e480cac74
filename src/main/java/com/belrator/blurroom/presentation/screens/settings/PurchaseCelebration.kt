package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Satın alım sonrası kutlama dialogu: altın paketi için eklenen miktarı sayarak ve yeni bakiyeyle; premium için
 * açılan ayrıcalıkların özetiyle gösterir.
 */
@Composable
fun PurchaseCelebrationDialog(
    celebration: BillingViewModel.Celebration,
    onDismiss: () -> Unit,
    /** Premium açılışında ayrıcalıklarını hızlıca gör (verilirse CTA bunu açar). */
    onPerks: (() -> Unit)? = null,
) {
    val haptics = LocalHapticFeedback.current
    LaunchedEffect(Unit) { haptics.performHapticFeedback(HapticFeedbackType.LongPress) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        val scale = remember { Animatable(0.6f) }
        LaunchedEffect(Unit) { scale.animateTo(1f, tween(600)) }
        // İçerik kaydırılabilir; CTA altta sabit kalır.
        Box(
            Modifier
                .padding(horizontal = 24.dp, vertical = 24.dp)
                .fillMaxWidth()
                .scale(scale.value)
                .clip(RoundedCornerShape(32.dp))
                .background(Brush.verticalGradient(listOf(Color(0xFF2A2412), inkSheet, inkSheet)))
                .border(1.dp, gold.copy(alpha = 0.45f), RoundedCornerShape(32.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                Modifier.padding(horizontal = 24.dp).padding(top = 20.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    when (celebration) {
                        is BillingViewModel.Celebration.Gold -> GoldContent(celebration)
                        is BillingViewModel.Celebration.Premium -> PremiumContent(celebration)
                    }
                }
                Spacer(Modifier.height(16.dp))
                val isPremium = celebration is BillingViewModel.Celebration.Premium
                PrimaryPillButton(
                    if (isPremium && onPerks != null) L("Ayrıcalıklarımı gör") else L("Harika!"),
                    onClick = { onDismiss(); if (isPremium && onPerks != null) onPerks() },
                    Modifier.fillMaxWidth().height(52.dp),
                    containerColor = gold, contentColor = ink,
                )
            }
            // Kapat (X) düğmesi, semantik açıklamalı.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(12.dp)
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.08f))
                    .clickable(role = Role.Button, onClick = onDismiss)
                    .semantics { contentDescription = L("Kapat") },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Default.Close, null, Modifier.size(18.dp), tint = textSecondary)
            }
        }
    }
}

@Composable
private fun ColumnScope.GoldContent(g: BillingViewModel.Celebration.Gold) {
    Hero { GoldPackArt(g.added, 130.dp) }

    Text(L("Altınların hesabında!"), color = textPrimary, style = MaterialTheme.typography.titleLarge)

    // Eklenen miktar 0'dan yukarı sayılarak gösterilir.
    val counted = remember { Animatable(0f) }
    LaunchedEffect(g.added) { counted.animateTo(g.added.toFloat(), tween(1100)) }
    GoldText(
        "+${counted.value.toInt()}",
        fontSize = 52.sp,
        fontWeight = FontWeight.ExtraBold,
    )

    if (g.bonus > 0) {
        StatusChip(L("{0} altın + {1} hediye", g.added - g.bonus, g.bonus), goldSoft) {
            Icon(Icons.Default.CardGiftcard, null, Modifier.size(14.dp), tint = goldSoft)
        }
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .padding(top = 4.dp)
            .clip(CircleShape)
            .background(glassFill)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(L("Yeni bakiyen"), color = textSecondary, fontSize = 13.sp)
        Spacer(Modifier.width(8.dp))
        CoinIcon(16.dp)
        Spacer(Modifier.width(4.dp))
        Text(
            "${g.balance}",
            color = goldSoft,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun ColumnScope.PremiumContent(p: BillingViewModel.Celebration.Premium) {
    Hero(heroSize = 160.dp) { PremiumTierArt(4, 0.4f) }

    Text(L("Premium'a hoş geldin!"), color = textPrimary, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
    Text(
        L("Adının yanında artık premium rozeti var; herkes görebilir."),
        color = textSecondary,
        textAlign = TextAlign.Center,
        fontSize = 14.sp,
    )
    // Yenilenme tarihi biliniyorsa göster.
    p.until?.let {
        Text(L("Yenilenme: ") + formatTr(it, TrDateStyle.LongDate), color = textTertiary, fontSize = 12.sp)
    }

    // Premium ile açılan ayrıcalıkların kısa özeti.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(glassFill)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        UnlockedRow(Icons.Default.Headphones, L("Ayda {0} ücretsiz oda", 5))
        UnlockedRow(Icons.Default.Mic, L("Sese çıkınca {0} dk konuşma", 8))
        UnlockedRow(Icons.Default.MoreTime, L("Günde {0} ücretsiz süre uzatma", 10))
        UnlockedRow(Icons.Default.RecordVoiceOver, L("Günde {0} ücretsiz sese çıkma", 30))
        UnlockedRow(Icons.Default.CardGiftcard, L("Her gün {0} altın hediye", 2))
        UnlockedRow(Icons.Default.DoneAll, L("Okundu bilgisi"))
        UnlockedRow(Icons.Default.GraphicEq, L("Sesli mesaj"))
        UnlockedRow(Icons.Default.Block, L("Reklamsız"))
    }
}

@Composable
private fun UnlockedRow(icon: ImageVector, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(20.dp), tint = gold)
        Spacer(Modifier.width(12.dp))
        Text(label, color = textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Icon(Icons.Default.CheckCircle, null, Modifier.size(18.dp), tint = mint)
    }
}

/** İçeriğin arkasında kutlama ambiyansı: dönen altın ışınlar (dış) + nabız gibi atan parıltı (orta) + yanıp sönen
 *  altın yıldızlar; içerik en üstte çizilir. */
@Composable
private fun Hero(heroSize: Dp = 200.dp, content: @Composable () -> Unit) {
    val t = rememberInfiniteTransition(label = "celebration")
    val spin by t.animateFloat(0f, 360f, infiniteRepeatable(tween(14000, easing = LinearEasing)), label = "spin")
    val pulse by t.animateFloat(0.85f, 1.1f, infiniteRepeatable(tween(1400), RepeatMode.Reverse), label = "pulse")
    val sparkle by t.animateFloat(0f, 1f, infiniteRepeatable(tween(1800), RepeatMode.Reverse), label = "twinkle")
    Box(Modifier.size(heroSize), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize().rotate(spin)) {
            // Dış katman: merkezden yayılan 12 altın ışın.
            val r = size.minDimension / 2f
            val spokes = 12
            // Işının yarı açısı: 7°.
            val half = 7.0 * PI / 180.0
            for (i in 0 until spokes) {
                val a = i * 360.0 / spokes * PI / 180.0
                val wedge = Path().apply {
                    moveTo(center.x, center.y)
                    lineTo(center.x + cos(a - half).toFloat() * r, center.y + sin(a - half).toFloat() * r)
                    lineTo(center.x + cos(a + half).toFloat() * r, center.y + sin(a + half).toFloat() * r)
                    close()
                }
                drawPath(wedge, Brush.radialGradient(listOf(gold.copy(alpha = 0.35f), Color.Transparent), center, r))
            }
        }
        // Orta parıltı: nabız gibi büyüyüp küçülür.
        Canvas(Modifier.fillMaxSize().scale(pulse)) {
            drawCircle(
                Brush.radialGradient(listOf(gold.copy(alpha = 0.45f), Color.Transparent)),
                radius = size.minDimension * 0.38f,
            )
        }
        Canvas(Modifier.fillMaxSize()) {
            // (fx, fy) kesirsel konum, üçüncü değer yanıp sönme faz kayması.
            val sparks = listOf(
                Triple(0.18f, 0.2f, 0f),
                Triple(0.84f, 0.16f, 0.5f),
                Triple(0.88f, 0.72f, 0.25f),
                Triple(0.12f, 0.78f, 0.75f),
                Triple(0.5f, 0.06f, 0.4f),
            )
            sparks.forEach { (fx, fy, offset) ->
                val phase = (sparkle + offset) % 1f
                val tw = if (phase > 0.5f) (1f - phase) * 2f else phase * 2f
                // Yıldız boyu parıltıyla birlikte büyür.
                val s = size.minDimension * (0.03f + tw * 0.03f)
                drawStar(size.width * fx, size.height * fy, s, goldSoft.copy(alpha = 0.4f + tw * 0.6f))
            }
        }
        content()
    }
}

private fun DrawScope.drawStar(cx: Float, cy: Float, size: Float, color: Color) {
    val inner = size * 0.3f
    val p = Path().apply {
        moveTo(cx, cy - size); lineTo(cx + inner, cy - inner); lineTo(cx + size, cy); lineTo(cx + inner, cy + inner)
        lineTo(cx, cy + size); lineTo(cx - inner, cy + inner); lineTo(cx - size, cy); lineTo(cx - inner, cy - inner)
        close()
    }
    drawPath(p, color)
}

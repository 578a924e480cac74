/*
 * Renders the admin moderation tab from the state of AdminReportsViewModel as one lazy list: a
 * header with status messages, an optional monthly metrics card, pending appeals, report cases and
 * a paging footer. Taps go back to the view model as refresh, decideAppeal, resolve and loadMore
 * calls, or go to onActions with the reported user's id. ReportCaseCard and AppealCard keep only
 * local UI state (whether evidence is shown, and the draft note) and pass decisions up through
 * callbacks. Every timestamp is formatted by caseDateText in the Istanbul zone.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.decimal
import com.belrator.blurroom.shared.format.formatTr
import com.belrator.blurroom.shared.format.IstanbulZone
import androidx.compose.ui.platform.LocalUriHandler
import com.belrator.blurroom.shared.moderation.Appeal
import com.belrator.blurroom.shared.moderation.ModerationMetrics
import com.belrator.blurroom.shared.moderation.ReportCase
import com.belrator.blurroom.shared.moderation.ReportReason
import com.belrator.blurroom.shared.moderation.ReportVerdict
import org.koin.compose.viewmodel.koinViewModel

/**
 * Entry point of the tab; the caller gets a reported user's id through onActions, and the view
 * model comes from Koin unless one is passed in.
 */
@Composable
fun AdminReportsTab(onActions: (String) -> Unit, viewModel: AdminReportsViewModel = koinViewModel()) {
    // Each new state value recomposes the whole list, so everything below reads one consistent
    // snapshot of error, notice, metrics, appeals, cases, loading and endReached.
    val state by viewModel.state.collectAsState()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header is a single item so the info text, refresh button and messages scroll
        // together; error and notice are independent and can both appear at once.
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Sohbet şikâyetlerinde iki kişi arasındaki son 50 mesaj, silinenler dahil, şikâyet anındaki haliyle görünür. Kayıtlar 180 gün saklanır.",
                    color = textTertiary,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f),
                )
                // refresh is passed as a method reference, so every tap calls the view model
                // directly with no local debouncing.
                IconButton(onClick = viewModel::refresh) { Icon(Icons.Default.Refresh, contentDescription = "Yenile", tint = textSecondary) }
            }
            state.error?.let { Text(it, color = rose, fontSize = 13.sp) }
            state.notice?.let { Text(it, color = mint, fontSize = 13.sp) }
        }
        // The metrics card only gets an item while metrics is non-null, so the list has no empty
        // placeholder before metrics arrive.
        state.metrics?.let { metrics -> item { MetricsCard(metrics) } }
        if (state.appeals.isNotEmpty()) {
            item {
                Text("Bekleyen itirazlar (${state.appeals.size})", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            // Keys must be unique across the whole LazyColumn, and cases are keyed by their raw id
            // below, so the "a_" prefix keeps an appeal and a case with the same id from
            // colliding.
            items(state.appeals, key = { "a_${it.id}" }) { appeal ->
                AppealCard(appeal = appeal, onDecide = { accept, note -> viewModel.decideAppeal(appeal.id, accept, note) })
            }
            item { HorizontalDivider(color = glassBorder, modifier = Modifier.padding(vertical = 4.dp)) }
        }
        // The empty message is held back while loading, so a first fetch shows only the spinner in
        // the footer and not "no reports".
        if (state.cases.isEmpty() && !state.loading) {
            item {
                Text(
                    "Bekleyen şikâyet yok.",
                    color = textTertiary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
        }
        // Keying by case id keeps each card's remembered evidence toggle attached to the same case
        // when the list is reloaded or extended.
        items(state.cases, key = { it.id }) { report ->
            ReportCaseCard(
                report = report,
                onActions = { onActions(report.reportedId) },
                onResolve = { viewModel.resolve(report.id, it) },
                onOpenMedia = OpenMediaAction(viewModel, this, LocalUriHandler.current),
            )
        }
        // The footer always exists as an item; the spinner takes priority, and the "more" button
        // appears only when not loading, not at the end, and at least one case is loaded.
        item {
            when {
                state.loading -> Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = accent)
                }
                !state.endReached && state.cases.isNotEmpty() -> GlassPillButton(
                    "Daha fazla",
                    onClick = viewModel::loadMore,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Draws one report case with its header, reason, reporter trust, optional evidence and action
 * buttons; the card itself never changes case data and only calls the three callbacks.
 */
@Composable
internal fun ReportCaseCard(
    report: ReportCase,
    onActions: () -> Unit,
    onResolve: (String) -> Unit,
    onOpenMedia: (String) -> Unit,
) {
    // Remembered per card instance, so the evidence stays collapsed by default and each case
    // toggles on its own.
    var showEvidence by remember { mutableStateOf(false) }
    // Unresolved cases get a rose tint and resolved ones the neutral glass look, so open work
    // stands out in the list.
    GlassCard(
        fill = if (report.resolved) glassFill else rose.copy(alpha = 0.06f),
        border = if (report.resolved) glassBorder else rose.copy(alpha = 0.25f),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A blank display name falls back to the raw user id, so the line is never empty.
                Text(
                    report.reportedName.ifBlank { report.reportedId },
                    color = textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Şikâyet eden: ${report.reporterName.ifBlank { report.reporterId }} · ${caseDateText(report.createdAt)}",
                    color = textTertiary,
                    fontSize = 12.sp,
                )
            }
            // ReportVerdict.of can return null for a blank or unrecognised verdict, which the chip
            // logic below checks for.
            val verdict = ReportVerdict.of(report.verdict)
            // Label: a resolved case with a known verdict shows that verdict's label, a resolved
            // case without one shows "Çözüldü", and an unresolved case shows "Sohbet" only when
            // context is exactly "chat" and "Oda" for any other value. Colour: rose while
            // unresolved, mint for UPHELD, gold for MALICIOUS, tertiary otherwise.
            StatusChip(
                when {
                    report.resolved && verdict != null -> verdict.label
                    report.resolved -> "Çözüldü"
                    report.context == "chat" -> "Sohbet"
                    else -> "Oda"
                },
                when {
                    !report.resolved -> rose
                    verdict == ReportVerdict.UPHELD -> mint
                    verdict == ReportVerdict.MALICIOUS -> gold
                    else -> textTertiary
                },
            )
        }
        Spacer(Modifier.height(8.dp))
        // A blank reason shows the "not specified" text; any other value goes through
        // ReportReason.labelOf.
        Text(
            "Gerekçe: ${if (report.reason.isBlank()) "Belirtilmemiş" else ReportReason.labelOf(report.reason)}",
            color = textSecondary,
            fontSize = 13.sp,
        )
        if (report.note.isNotBlank()) {
            Text("“${report.note}”", color = textPrimary, fontSize = 13.sp)
        }
        // Thresholds are inclusive: 1.5 gives "yüksek", 0.6 gives "düşük", and for example 1.0 or
        // 0.61 gives "normal".
        val weightTr = when {
            report.reporterWeight >= 1.5 -> "yüksek"
            report.reporterWeight <= 0.6 -> "düşük (çoğu şikâyeti haksız çıkmış)"
            else -> "normal"
        }
        Text(
            "Şikâyet edenin güveni: $weightTr · ×${report.reporterWeight.decimal(2)}",
            color = textTertiary,
            fontSize = 12.sp,
        )

        // Kanıt: iki kişi arasındaki son mesajlar (silinenler dahil). Şikâyet
        // edilenin mesajları kırmızı, şikâyet edeninkiler nötr zeminde.
        if (report.evidence.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // The label shows the message count only while collapsed; clicking flips showEvidence
            // and recomposes just this card.
            Text(
                if (showEvidence) "Mesajları gizle" else "Mesajları göster (${report.evidence.size})",
                color = accentSoft,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { showEvidence = !showEvidence }
                    .padding(vertical = 4.dp),
            )
            if (showEvidence) {
                Spacer(Modifier.height(6.dp))
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only a sender equal to reportedId counts as the reported side; any other
                    // sender id, including a third party, is drawn and named as the reporter.
                    report.evidence.forEach { ev ->
                        val isReportedSide = ev.senderId == report.reportedId
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (isReportedSide) rose.copy(alpha = 0.08f) else glassFill)
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                        ) {
                            // The name comes from the side check above and not from the message,
                            // and deleted messages get a gold header with the "deleted for
                            // everyone" suffix.
                            Text(
                                (if (isReportedSide) report.reportedName else report.reporterName) +
                                    " · " + caseDateText(ev.at) +
                                    (if (ev.deleted) " · herkesten silindi" else ""),
                                color = if (ev.deleted) gold else textTertiary,
                                fontSize = 11.sp,
                            )
                            // Blank content shows "(boş)", so media-only messages still have a
                            // visible body line.
                            Text(
                                ev.content.ifBlank { "(boş)" },
                                color = textPrimary,
                                fontSize = 14.sp,
                                fontStyle = if (ev.deleted) FontStyle.Italic else FontStyle.Normal,
                            )
                            // Only the exact types "PHOTO" and "VOICE" get an open link; any other
                            // type shows text only. The link passes the evidence message id, not a
                            // URL, to onOpenMedia.
                            if (ev.type == "PHOTO" || ev.type == "VOICE") {
                                val isPhoto = ev.type == "PHOTO"
                                Text(
                                    if (isPhoto) "Fotoğrafı aç" else "Sesli mesajı dinle",
                                    color = accentSoft,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier
                                        .padding(top = 4.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable { onOpenMedia(ev.id) }
                                        .padding(vertical = 2.dp),
                                )
                            }
                        }
                    }
                }
            }
        }

        // The actions button is always shown, and "Yeniden aç" appears only on resolved cases,
        // calling onResolve with an empty string.
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            GlassPillButton("Kullanıcıya işlem", onClick = onActions, modifier = Modifier.weight(1f), color = rose)
            if (report.resolved) {
                GlassPillButton("Yeniden aç", onClick = { onResolve("") }, modifier = Modifier.weight(1f))
            }
        }
        // Verdict buttons appear only while the case is unresolved, so resolved cases can only be
        // reopened or actioned.
        if (!report.resolved) {
            Spacer(Modifier.height(8.dp))
            Text("Karar", color = textTertiary, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            // Karar butonları ikişerli satırlarda.
            ReportVerdict.entries.chunked(2).forEach { row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(bottom = 6.dp),
                ) {
                    // Each button has weight 1f, so with an odd number of entries the last row
                    // holds one button that fills the full width.
                    row.forEach { verdict ->
                        val tint = when (verdict) {
                            ReportVerdict.UPHELD -> mint
                            ReportVerdict.MALICIOUS -> gold
                            else -> accentSoft
                        }
                        // The button sends verdict.wire, not the display label, through onResolve
                        // to viewModel.resolve with this case's id.
                        GlassPillButton(verdict.label, onClick = { onResolve(verdict.wire) }, modifier = Modifier.weight(1f), color = tint)
                    }
                }
            }
            // The legend text is fixed and is not built from ReportVerdict, so renaming or adding
            // entries does not update it.
            Text(
                "Haklı: ihlal kanıtla görüldü · Kanıt yetersiz: görülemedi, şikâyet makul · Haksız: ihlal yok, iyi niyetli · Bilerek asılsız: kasıtlı",
                color = textTertiary,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Shared by case, evidence and appeal timestamps; the Istanbul zone is always passed, so times
 * match across devices whatever their local zone.
 */
private fun caseDateText(ms: Long): String =
    formatTr(ms, TrDateStyle.DayMonthTime, IstanbulZone)

// Bu ayın moderasyon özeti.
@Composable
private fun MetricsCard(metrics: ModerationMetrics) {
    // Rows are drawn in a fixed order; percent values go through pct, so a null percent shows a
    // dash instead of a number.
    GlassCard {
        Text("Bu ay · ${metrics.month}", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        MetricsRow(
            "Şikâyet",
            metrics.reports.toString(),
            "Otomatik puana sayılan: ${metrics.reportsCounted}",
        )
        MetricsRow(
            "Otomatik kısıtlama",
            metrics.autoRestrictions.toString(),
            "İncelemeye düşen (3.+): ${metrics.autoNeedsReview}",
        )
        MetricsRow(
            "Kaldırılan otomatik kısıtlama",
            metrics.overturnPct.pct(),
            "Yüksekse eşik fazla gevşek",
        )
        MetricsRow(
            "Tekrar ihlal (30 gün)",
            metrics.repeatPct.pct(),
            "Yüksekse 30 dk caydırmıyor",
        )
        MetricsRow(
            "Asılsız bulunan şikâyet",
            metrics.unfoundedPct.pct(),
            "Haksız + bilerek asılsız / tüm kararlar",
        )
        MetricsRow(
            "İtiraz",
            metrics.appeals.toString(),
            "Kabul oranı: ${metrics.appealAcceptPct.pct()}",
        )
        // The per-admin section is left out completely when the list is empty, including its
        // heading.
        if (metrics.admins.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text("Yönetici kararları (haklı oranı)", color = textTertiary, fontSize = 12.sp)
            // Admins are ordered by total decisions, most first, and the list given in metrics is
            // not changed.
            metrics.admins.sortedByDescending { it.total }.forEach { a ->
                val upheldPct = if (a.total > 0) (100 * a.upheld / a.total).toInt() else 0
                MetricsRow(
                    a.name.ifBlank { a.uid.take(8) },
                    "%$upheldPct",
                    "${a.total} karar · ${a.malicious} bilerek asılsız",
                )
            }
        }
    }
}

@Composable
private fun MetricsRow(label: String, value: String, hint: String = "") {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, color = textSecondary, fontSize = 13.sp)
            if (hint.isNotBlank()) Text(hint, color = textTertiary, fontSize = 11.sp)
        }
        Text(value, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Null becomes an em dash, and a number gets a leading percent sign, for example 12 becomes "%12".
 */
private fun Int?.pct(): String = this?.let { "%$it" } ?: "—"

/**
 * Shows one pending appeal with a note field and accept/reject buttons; the note lives only in
 * this card and goes out with whichever decision is tapped.
 */
@Composable
internal fun AppealCard(appeal: Appeal, onDecide: (accept: Boolean, note: String) -> Unit) {
    var note by remember { mutableStateOf("") }
    // Unknown appeal types are shown as their raw string instead of being hidden.
    val typeTr = when (appeal.type) {
        "device" -> "Cihaz engeli"
        "account" -> "Hesap askısı"
        "chat" -> "Mesaj yasağı"
        "video" -> "Görüntü yasağı"
        "voice" -> "Susturma"
        else -> appeal.type
    }
    // Gold styling sets appeals apart from the rose-tinted open report cases in the same list.
    GlassCard(fill = gold.copy(alpha = 0.06f), border = gold.copy(alpha = 0.25f)) {
        Text(
            "${appeal.username.ifBlank { appeal.userId }} · $typeTr",
            color = textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The sanctioning admin falls back to the first 8 characters of sanctionBy when no name is
        // set, matching the per-admin metrics rows.
        Text(
            "${if (appeal.permanent) "Kalıcı" else "Süreli"} · veren: " +
                appeal.sanctionByName.ifBlank { appeal.sanctionBy.take(8) } +
                " · ${caseDateText(appeal.createdAt)}",
            color = textTertiary,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(6.dp))
        Text("Gerekçe: " + appeal.sanctionReason, color = textSecondary, fontSize = 13.sp)
        Text("İtiraz: “${appeal.text}”", color = textPrimary, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        // Every edit is cut to the first 300 characters before it is stored, so longer pasted text
        // is silently shortened.
        val noteInput = rememberTextInput(note) { note = it.take(300) }
        OutlinedTextField(
            value = noteInput.value,
            onValueChange = noteInput::onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Kabul/rede gerekçen (zorunlu, kullanıcı görür)") },
            shape = RoundedCornerShape(14.dp),
            colors = blurTextFieldColors(),
        )
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both buttons send the current note text; only the accept flag differs, and the note
            // is not cleared here after a decision.
            GlassPillButton("Kabul et, kaldır", onClick = { onDecide(true, note) }, modifier = Modifier.weight(1f), color = mint)
            GlassPillButton("Reddet", onClick = { onDecide(false, note) }, modifier = Modifier.weight(1f), color = rose)
        }
    }
}

/*
 * The premium screen: the perks, the plans the store offers (buy one), the savings of the longer
 * plans, a comparison of free and premium, restore purchases and the store's subscription page.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.goldBrush
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.shared.billing.PremiumPlan
import com.belrator.blurroom.utils.Constants
import org.koin.compose.viewmodel.koinViewModel

/**
 * Opened through LocalUriHandler by the manage-subscription button.
 */
private const val MANAGE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"

@Composable
fun PremiumScreen(navController: NavController, viewModel: BillingViewModel = koinViewModel()) {
    // All plan data, busy state, messages and the celebration come from the BillingViewModel
    // state. loadPremium runs once when the screen enters composition.
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val uriHandler = LocalUriHandler.current
    LaunchedEffect(Unit) { viewModel.loadPremium() }
    // Keyed on the message, so each new non-null message starts the effect. showSnackbar suspends
    // until the snackbar is dismissed, and only then is consumeMessage called. A message that
    // changes mid-show cancels this run and starts a new one.
    LaunchedEffect(state.message) {
        state.message?.let { snackbarHostState.showSnackbar(it); viewModel.consumeMessage() }
    }
    // Shown while state.celebration is non-null; dismissing it calls consumeCelebration, which
    // removes it from the state.
    state.celebration?.let { PurchaseCelebrationDialog(it, onDismiss = viewModel::consumeCelebration) }

    BlurScreen(title = L("Premium"), onBack = { navController.popBackStack() }, snackbarHostState = snackbarHostState) { padding ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier.padding(padding),
        ) {
            item(content = PremiumScreenSingletons.perkGridItem)
            // The branches are checked in order: loading first, then unavailable, then an empty
            // plan list. The when has no else, so with plans present this item draws nothing.
            item {
                when {
                    state.loading -> Text(L("Planlar yükleniyor…"), color = textSecondary)
                    state.unavailable != null -> Text(state.unavailable.orEmpty(), color = textSecondary)
                    state.premiumPlans.isEmpty() -> Text(L("Şu an satın alınabilir plan yok"), color = textSecondary)
                }
            }
            // Plans are keyed by their month count, so each plan must have a distinct months
            // value, since LazyColumn rejects duplicate keys.
            state.premiumPlans.forEach { plan ->
                item(key = plan.months) { PlanCard(plan, state.busy) { viewModel.buyPremium(plan) } }
            }
            item(content = PremiumScreenSingletons.savingsCardItem)
            item(content = PremiumScreenSingletons.expandableComparisonItem)
            item {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    TextButton(onClick = { uriHandler.openUri(MANAGE_SUBSCRIPTION_URL) }, content = PremiumScreenSingletons.manageSubscriptionText)
                    // Disabled while busy, the same flag that disables every plan's buy button, so
                    // restore and purchase cannot run together here.
                    TextButton(onClick = RestoreAction(viewModel), enabled = !state.busy, content = PremiumScreenSingletons.restorePurchasesText)
                    Row {
                        TextButton(onClick = { navController.navigate("terms") }, content = PremiumScreenSingletons.termsText)
                        TextButton(onClick = { navController.navigate("privacy") }, content = PremiumScreenSingletons.privacyText)
                    }
                }
            }
        }
    }
}

/**
 * The one busy flag drives every card, so while any purchase runs, all buy buttons show loading
 * and are disabled.
 */
@Composable
private fun PlanCard(plan: PremiumPlan, busy: Boolean, onBuy: () -> Unit) {
    GlassCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(L("{0} ay", plan.months), color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // The price string is shown exactly as the plan carries it, with no formatting
                // here.
                Text(plan.price, color = goldSoft, fontSize = 14.sp)
            }
            PrimaryPillButton(text = L("Satın al"), onClick = onBuy, enabled = !busy, loading = busy, containerColor = gold)
        }
    }
}

/** The premium perks, one row each. */
@Composable
internal fun PerkGrid() {
    GlassCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each perk gets one row with the check icon.
            PERKS.forEach { perk ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PremiumScreenSingletons.checkCircleIcon()
                    Text(perk, color = textPrimary, fontSize = 14.sp)
                }
            }
        }
    }
}

/**
 * A getter, so the list is rebuilt and every L call runs again on each read, picking up the
 * current language and constant values.
 */
private val PERKS: List<String>
    get() = listOf(
        L("Ayda {0} ücretsiz oda", Constants.FREE_ROOMS_PER_MONTH),
        L("Günde {0} ücretsiz süre uzatma", Constants.EXTEND_FREE_PER_DAY_PREMIUM),
        L("Günde {0} ücretsiz sese çıkma", Constants.SPEAK_FREE_PER_DAY_PREMIUM),
        L("Her gün {0} altın hediye", Constants.PREMIUM_DAILY_GOLD),
        L("Okundu bilgisi"),
        L("Sesli mesaj"),
        L("Reklamsız"),
    )

/** Longer plans cost less a month. */
@Composable
internal fun SavingsCard() {
    // Static text only; no savings figure is computed from the plans.
    GlassCard {
        Text(L("Uzun planlarda aylık fiyat düşer"), color = goldSoft, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** "Free and premium compared", opening the table on a tap. */
@Composable
internal fun ExpandableComparison() {
    // The open flag is saveable, so the table stays open across recreation. A tap on the label
    // toggles it.
    var open by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        Text(
            L(if (open) "Karşılaştırmayı gizle" else "Ücretsiz ve Premium karşılaştırması"),
            color = textSecondary,
            fontSize = 14.sp,
            modifier = Modifier.clickable { open = !open }.padding(vertical = 8.dp),
        )
        AnimatedVisibility(visible = open, content = PremiumScreenSingletons.comparisonTableVisibility)
    }
}

@Composable
internal fun ComparisonTable() {
    // Each row is (label, free value, premium value). The free values for extensions and monthly
    // rooms are written as literal zeros rather than read from Constants.
    val rows = listOf(
        Triple(L("Günlük arkadaşlık isteği"), Constants.FREE_DAILY_FRIEND_REQUEST_LIMIT, Constants.PREMIUM_DAILY_FRIEND_REQUEST_LIMIT),
        Triple(L("Günlük ücretsiz sese çıkma"), Constants.SPEAK_FREE_PER_DAY, Constants.SPEAK_FREE_PER_DAY_PREMIUM),
        Triple(L("Günlük ücretsiz süre uzatma"), 0, Constants.EXTEND_FREE_PER_DAY_PREMIUM),
        Triple(L("Aylık ücretsiz oda"), 0, Constants.FREE_ROOMS_PER_MONTH),
    )
    GlassCard {
        rows.forEach { (label, free, premium) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Text(label, color = textPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                // The label has weight 1 and each number 0.3, so the label gets 1/1.6, about 62%,
                // of the row and each number column about 19%.
                Text("$free", color = textSecondary, fontSize = 13.sp, modifier = Modifier.weight(0.3f))
                Text("$premium", color = goldSoft, fontSize = 13.sp, modifier = Modifier.weight(0.3f))
            }
        }
    }
}

/** The premium mark drawn large: a gold disc with the diamond, its halo [glow] strong. */
@Composable
internal fun PremiumTierArt(tier: Int, glow: Float) {
    // All sizes scale linearly with tier: the halo is 40×tier dp, the disc 20×tier dp and the icon
    // 12×tier dp. For tier 2 that gives 80, 40 and 24 dp, and tier 0 draws nothing visible. glow
    // is an alpha applied to the halo only, so it belongs in 0..1.
    Box(contentAlignment = Alignment.Center) {
        // The halo is drawn first, underneath, as a circle whose gradient runs from gold in the
        // centre to fully transparent at the edge.
        Box(Modifier.size((40 * tier).dp).alpha(glow).background(Brush.radialGradient(listOf(gold, ink.copy(alpha = 0f))), CircleShape))
        Box(Modifier.size((20 * tier).dp).background(goldBrush, CircleShape), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.Diamond, contentDescription = null, tint = ink, modifier = Modifier.size((12 * tier).dp))
        }
    }
}

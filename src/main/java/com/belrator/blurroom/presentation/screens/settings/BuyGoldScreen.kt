package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.screens.rewards.RewardsViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun BuyGoldScreen(
    controller: NavController,
    settingsViewModel: SettingsViewModel = koinViewModel(),
    billingViewModel: BillingViewModel = koinViewModel(),
    rewardsViewModel: RewardsViewModel = koinViewModel()
) {
    val currentUser by settingsViewModel.currentUser.collectAsState()
    val billingState by billingViewModel.state.collectAsState()
    val rewardsState by rewardsViewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so gold and rewards reload once each time the screen enters composition, not
    // on recomposition.
    LaunchedEffect(Unit) { billingViewModel.loadGold(); rewardsViewModel.refresh() }
    // Keyed on the rewards status, so a new ad is prepared each time the status changes, not only
    // on first entry.
    LaunchedEffect(rewardsState.status) { rewardsViewModel.prepareAd() }

    // showSnackbar suspends until the snackbar is dismissed, so the message is consumed only after
    // it was shown. If a new message arrives first, this effect restarts and the old one is never
    // consumed here.
    LaunchedEffect(billingState.message) {
        billingState.message?.let {
            snackbarHostState.showSnackbar(it)
            billingViewModel.consumeMessage()
        }
    }

    // Shares the host with billing messages; showSnackbar shows one snackbar at a time, so
    // messages from both sources queue rather than overlap.
    LaunchedEffect(rewardsState.message) {
        rewardsState.message?.let {
            snackbarHostState.showSnackbar(it)
            rewardsViewModel.consumeMessage()
        }
    }

    var showGoldInfoSheet by remember { mutableStateOf(false) }
    if (showGoldInfoSheet) {
        GoldInfoSheet(
            hasBonus = billingState.packs.any { it.bonus > 0 },
            onDismiss = { showGoldInfoSheet = false }
        )
    }

    // The dialog stays up while a celebration pack is set; dismissing clears it through the view
    // model.
    billingState.celebration?.let { pack ->
        PurchaseCelebrationDialog(
            pack = pack,
            onDismiss = billingViewModel::consumeCelebration
        )
    }

    BlurScreen(
        title = "BlurRoom Altın",
        onBack = { controller.popBackStack() },
        glow = Glows.warm,
        snackbarHostState = snackbarHostState,
        actions = {
            IconButton(onClick = { showGoldInfoSheet = true }) {
                Icon(Icons.Outlined.Info, contentDescription = null)
            }
        }
    ) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Adaptive(150.dp),
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Spanning maxLineSpan keeps the header full width above the adaptive columns,
            // whatever column count the 150 dp minimum yields.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Column(
                    modifier = Modifier.padding(bottom = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    GlassCard {
                        Row(
                            modifier = Modifier.padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .background(Color.Gold, RoundedCornerShape(8.dp)),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("◎", color = Color.Black, fontSize = 20.sp, fontWeight = FontWeight.Black)
                            }
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                                Text("Gold Bakiyesi", color = Color.WhiteFaded, fontSize = 11.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.sp)
                                // Shows 0 while there is no current user.
                                Text("${currentUser?.goldBalance ?: 0}", color = Color.Gold, fontSize = 32.sp, fontWeight = FontWeight.Black)
                            }
                            Text("Gold", color = Color.WhiteFaded, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    Text(
                        "Gold varlıklar temsili tüketilebilir jeton olup nakit karşılığı değildir; para çekilemez ve başka hesaba aktarılamaz. Satın alımlar yalnızca Google Play üzerinden yapılır.",
                        color = Color.WhiteFaded,
                        fontSize = 11.sp,
                        lineHeight = 16.sp
                    )
                    RewardsGoldCard(
                        state = rewardsState,
                        onClaim = rewardsViewModel::claimReward
                    )
                    SectionEyebrow("Paketler")
                }
            }
            // A single placeholder stands in for the pack list, and the loading text takes
            // precedence over the empty text.
            if (billingState.loading || billingState.packs.isEmpty()) {
                item {
                    GlassCard {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(20.dp)
                        ) {
                            Text(
                                if (billingState.loading) "Market yükleniyor..." else "Şu anda gösterilebilir paket yok.",
                                color = Color.WhiteFaded,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            } else {
                // Pack ids are item keys and must be unique; lazy grids throw on duplicate keys.
                items(billingState.packs, key = { it.id }) { pack ->
                    GoldPackCard(
                        pack = pack,
                        purchasing = billingState.purchasingPackId != null,
                        onBuy = { billingViewModel.buy(pack) }
                    )
                }
            }
        }
    }
}

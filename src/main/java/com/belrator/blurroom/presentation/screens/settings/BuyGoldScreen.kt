/*
 * Renders the gold purchase flow in two hosts: a full screen with a top bar and snackbar, and a
 * modal bottom sheet. Each host collects the user, billing and rewards state. On entry it loads
 * gold and refreshes rewards, and it prepares the ad again whenever the rewards status changes.
 * Both hosts lay the info sheet and the purchase celebration dialog over the content while their
 * flags are set. The content runs from the balance card to a pack grid, which pairs each catalog
 * pack with an offer by product id and passes buyGold as the purchase callback, and then to the
 * daily ad card. Pack art is drawn from coin layouts chosen by amount thresholds, with pyramid
 * computing the coin positions.
 */
package com.belrator.blurroom.presentation.screens.settings

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.GlassGroup
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.presentation.components.GlassIconButton
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.screens.rewards.DailyAdCard
import com.belrator.blurroom.presentation.theme.goldSoft
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.TextPrimary
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import com.belrator.blurroom.presentation.components.sheetVerticalScroll
import com.belrator.blurroom.presentation.theme.textPrimary
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.text.style.TextAlign
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.billing.BillingCatalog
import com.belrator.blurroom.shared.billing.GoldOffer
import androidx.compose.foundation.layout.height
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.textSecondary
import androidx.compose.material.icons.filled.Star
import androidx.compose.foundation.layout.width
import androidx.compose.material3.TextButton
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.theme.inkSheet
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import com.belrator.blurroom.presentation.components.ListRow

/**
 * Full-screen host. It wires the three view models into side effects and overlays, then hands the
 * raw State objects down to buyGoldContent, which reads them itself.
 */
@Composable
fun BuyGoldScreen(
    navController: NavController,
    settingsViewModel: SettingsViewModel = koinViewModel(),
    billingViewModel: BillingViewModel = koinViewModel(),
    rewardsViewModel: RewardsViewModel = koinViewModel()
) {
    // These are kept as State objects rather than delegated values, because buyGoldContent takes
    // State parameters and reads .value inside its own scope.
    val currentUser = settingsViewModel.currentUser.collectAsState()
    val billingState = billingViewModel.state.collectAsState()
    val rewardsState = rewardsViewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so this runs once each time the screen enters composition: loadGold first,
    // then refresh.
    LaunchedEffect(Unit) { billingViewModel.loadGold(); rewardsViewModel.refresh() }
    // This runs on first composition and again on every change of status, so the ad is prepared
    // again after each rewards state change.
    LaunchedEffect(rewardsState.value.status) { rewardsViewModel.prepareAd() }

    // Keyed on the message, so a new non-null message starts a coroutine that shows it and then
    // clears it through consumeMessage. If the message changes while a snackbar is up, the old
    // coroutine is cancelled and the new message takes over. A null message does nothing.
    LaunchedEffect(billingState.value.message) {
        billingState.value.message?.let {
            snackbarHostState.showSnackbar(it)
            billingViewModel.consumeMessage()
        }
    }

    // Both effects share one SnackbarHostState, which shows one snackbar at a time, so a billing
    // message and a rewards message arriving together are shown one after the other.
    LaunchedEffect(rewardsState.value.message) {
        rewardsState.value.message?.let {
            snackbarHostState.showSnackbar(it)
            rewardsViewModel.consumeMessage()
        }
    }

    // This flag is shared with the top-bar button and the balance card. GoldInfoSheet exists in
    // composition only while it is true, and its dismiss sets it back to false.
    val infoSheet = remember { mutableStateOf(false) }
    if (infoSheet.value) {
        GoldInfoSheet(
            bonusActive = billingState.value.packs.any { it.bonus > 0 },
            onDismiss = { infoSheet.value = false }
        )
    }

    // The dialog stays up while a celebration is set; dismissing clears it through the view
    // model.
    billingState.value.celebration?.let {
        PurchaseCelebrationDialog(
            celebration = it,
            onDismiss = billingViewModel::consumeCelebration
        )
    }

    // The snackbar host is passed into BlurScreen so the message effects above surface inside it.
    // The padding it provides is forwarded so the body clears the top bar.
    BlurScreen(
        title = L("BlurRoom Altın"),
        onBack = { navController.popBackStack() },
        glow = Glows.warm,
        snackbarHostState = snackbarHostState,
        actions = { infoIconButton(infoSheet) }
    ) { padding ->
        buyGoldContent(currentUser, infoSheet, billingViewModel, billingState, rewardsState, rewardsViewModel, padding)
    }
}

// Top bar action: opens the info sheet.
@Composable
private fun RowScope.infoIconButton(infoSheetState: MutableState<Boolean>) {
    // The delegate writes through the same MutableState object. The lambda remembered once below
    // therefore keeps working across recompositions without being recreated.
    var infoSheet by infoSheetState
    GlassIconButton(
        icon = Icons.Default.Info,
        contentDescription = "Altınla neler yapabilirsin",
        onClick = remember { { infoSheet = true } },
        tint = goldSoft
    )
}

// Scrollable body: balance card, gold pack grid and, when an ad is available, the daily ad card.
@Composable
private fun buyGoldContent(
    userState: State<User?>,
    infoSheetState: MutableState<Boolean>,
    viewModel: BillingViewModel,
    billingState: State<BillingViewModel.UiState>,
    rewardsUiState: State<RewardsViewModel.UiState>,
    rewardsVm: RewardsViewModel,
    padding: PaddingValues
) {
    // Delegating here means each read happens inside this composable, so state changes recompose
    // the body rather than BuyGoldScreen.
    val user by userState
    var infoSheet by infoSheetState
    val state by billingState
    val rewardsState by rewardsUiState
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // When the user is null, the balance shows as 0.
        BalanceCard(
            balance = user?.goldBalance ?: 0,
            onInfo = remember { { infoSheet = true } }
        )

        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionLabel("Paket seç")
            // Remembered per view model, so GoldPackGrid receives the same function reference on
            // every recomposition unless the view model instance changes.
            val onPackSelected = remember(viewModel) { viewModel::buyGold }
            GoldPackGrid(state, onPackSelected)
        }

        // While no ad is available, the whole section is left out, including its label.
        if (rewardsState.adAvailable) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionLabel("Ücretsiz altın")
                // DailyAdCard receives watchAd as its second argument and prepareAd as its third,
                // in that order.
                val onClaim = remember(rewardsVm) { rewardsVm::prepareAd }
                val onWatch = remember(rewardsVm) { rewardsVm::watchAd }
                DailyAdCard(rewardsState, onWatch, onClaim)
            }
        }
    }
}

/**
 * Bottom-sheet host for the same flow. It has its own info flag and celebration dialog, and it
 * passes state to the content through rememberUpdatedState. Messages appear inline in the content
 * instead of in a snackbar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BuyGoldSheet(
    onDismiss: () -> Unit,
    viewModel: SettingsViewModel = koinViewModel(),
    billingViewModel: BillingViewModel = koinViewModel(),
    rewardsViewModel: RewardsViewModel = koinViewModel(),
) {
    // Unlike the screen, this delegates directly, so the whole sheet host recomposes on each state
    // change.
    val currentUser by viewModel.currentUser.collectAsState()
    val billingState by billingViewModel.state.collectAsState()
    val rewardsState by rewardsViewModel.state.collectAsState()

    LaunchedEffect(Unit) {
        billingViewModel.loadGold()
        rewardsViewModel.refresh()
    }
    // Ödül durumu her değiştiğinde reklam yeniden hazırlanır.
    LaunchedEffect(rewardsState.status) { rewardsViewModel.prepareAd() }

    // Bilgi açıklaması sheet'i.
    val showInfo = remember { mutableStateOf(false) }
    // bonusActive is false when packs is empty, since any() finds no match.
    if (showInfo.value) {
        GoldInfoSheet(
            bonusActive = billingState.packs.any { it.bonus > 0 },
            onDismiss = { showInfo.value = false },
        )
    }

    // Satın alma sonucu — tebrik dialog'u. Dismiss edince tüketilir.
    billingState.celebration?.let { celebration ->
        PurchaseCelebrationDialog(
            celebration = celebration,
            onDismiss = { billingViewModel.consumeCelebration() },
        )
    }

    // skipPartiallyExpanded opens the sheet fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = InkSheet,
        contentColor = TextPrimary,
        scrimColor = Color(0xB305060C),
    ) {
        // rememberUpdatedState returns one stable State per call site and updates its value to the
        // latest snapshot on each recomposition, so the content always reads current values
        // through .value.
        BuyGoldSheetContent(
            billingViewModel = billingViewModel,
            rewardsViewModel = rewardsViewModel,
            showInfoDialog = showInfo,
            userState = rememberUpdatedState(currentUser),
            billingState = rememberUpdatedState(billingState),
            rewardsState = rememberUpdatedState(rewardsState),
        )
    }
}

// Content of the buy-gold bottom sheet: header row, balance card, gold pack grid,
// daily ad card and status messages.
@Composable
private fun ColumnScope.BuyGoldSheetContent(
  billingViewModel: BillingViewModel,
  rewardsViewModel: RewardsViewModel,
  showInfoDialog: MutableState<Boolean>,
  userState: State<User?>,
  billingState: State<BillingViewModel.UiState>,
  rewardsState: State<RewardsViewModel.UiState>,
) {
    // No overscroll effect inside the sheet.
    androidx.compose.runtime.CompositionLocalProvider(
        androidx.compose.foundation.LocalOverscrollFactory provides null,
    ) {
        // The two padding modifiers come after the scroll modifier, so the side and bottom padding
        // sit inside the scrolled content and scroll with it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .sheetVerticalScroll()
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The title's weight of 1f takes the free width and pushes the info button to the end
            // of the row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "BlurRoom Altın",
                    style = MaterialTheme.typography.headlineMedium,
                    color = textPrimary,
                    modifier = Modifier.weight(1f),
                )
                GlassIconButton(
                    icon = Icons.Default.Info,
                    contentDescription = "Altınla neler yapabilirsin",
                    onClick = { showInfoDialog.value = true },
                    tint = goldSoft,
                )
            }
            // When there is no user, the balance falls back to 0.
            val currentUser = userState.value
            val currentGold = currentUser?.goldBalance ?: 0
            BalanceCard(currentGold, onInfo = { showInfoDialog.value = true })
            val billingUi = billingState.value
            // Remembered per billing view model, so the grid gets a stable callback across
            // recompositions.
            val onPickGoldSheet: (GoldOffer) -> Unit = remember(billingViewModel) {
                billingViewModel::buyGold
            }
            GoldPackGrid(billingUi, onPickGoldSheet)
            // The sheet never calls consumeMessage, so this text stays visible for as long as the
            // billing state keeps the message.
            val billingMessage = billingState.value.message
            if (billingMessage != null) {
                Text(
                    text = billingMessage,
                    color = goldSoft,
                    fontSize = 13.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The rewards message is nested inside this branch, so it is not shown here while no
            // ad is available.
            if (rewardsState.value.adAvailable) {
                val rewardsUiForAd = rewardsState.value
                val onWatchAd1 = remember(rewardsViewModel) {
                    rewardsViewModel::watchAd
                }
                val onCardClick = remember(rewardsViewModel) {
                    rewardsViewModel::prepareAd
                }
                DailyAdCard(rewardsUiForAd, onWatchAd1, onCardClick)
                val rewardsMessage = rewardsState.value.message
                if (rewardsMessage != null) {
                    Text(
                        text = rewardsMessage,
                        color = goldSoft,
                        fontSize = 13.sp,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

// Lays out all but the last pack two per row, then the last pack as the
// featured card, followed by the unavailable notice when one is set.
@Composable
private fun GoldPackGrid(
    state: BillingViewModel.UiState,
    onBuy: (GoldOffer) -> Unit
) {
    // This maps product id to offer. If two offers share an id, the last one wins. A pack with no
    // matching offer gets a null price, and its buy click does nothing.
    val offersById = state.goldOffers.associateBy { it.pack.productId }
    // With 5 packs, for example, the first 4 become compact cards in two rows and the 5th becomes
    // the featured card.
    val compactPacks = state.packs.dropLast(1)
    val featured = state.packs.last()

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // With 6 packs, the 5 compact ones chunk into rows of 2, 2 and 1.
        compactPacks.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { pack ->
                    val offer = offersById[pack.productId]
                    GoldPackageCard(
                        pack = pack,
                        price = offer?.price,
                        loading = state.loading,
                        busy = state.busy,
                        onBuy = { offer?.let(onBuy) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // The spacer takes the second weight slot, so a lone card in the last row keeps
                // half the width instead of stretching across it.
                if (row.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
        val featuredOffer = offersById[featured.productId]
        FeaturedGoldPackCard(
            pack = featured,
            price = featuredOffer?.price,
            loading = state.loading,
            busy = state.busy,
            onBuy = { featuredOffer?.let(onBuy) }
        )
        // The unavailable notice is placed below every card, after the featured one.
        state.unavailable?.let {
            Text(
                text = it,
                modifier = Modifier.fillMaxWidth(),
                color = textTertiary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

// One gold pack card: the pack art, its amount, the bonus chip or spacer, and the buy button.
@Composable
private fun GoldPackageCard(
    pack: BillingCatalog.GoldPack,
    price: String?,
    loading: Boolean,
    busy: Boolean,
    onBuy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bonus packs get a gold-tinted fill and border in place of the default glass colours.
    val bonus = pack.bonus > 0
    Column(
        modifier =
            modifier
                .glass(
                    RoundedCornerShape(22.dp),
                    if (bonus) gold.copy(alpha = 0.07f) else glassFill,
                    if (bonus) gold.copy(alpha = 0.35f) else glassBorder,
                )
                .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(pack.label, color = textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        GoldPackArt(pack.amount, size = 76.dp)
        GoldText(pack.amount.toString(), fontSize = 26.sp)
        // The chip shows the bonus and the line below shows pack.total as given by the pack. For a
        // bonus of 50, the chip reads "+50 hediye".
        if (bonus) {
            // Hediyeyi kanıtla: ne ekstra geldi ve net ne alındı.
            StatusChip("+${pack.bonus} hediye", goldSoft) {
                Text(
                    "+",
                    color = goldSoft,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text("Toplam ${pack.total} altın", color = goldSoft, fontSize = 12.sp)
        } else {
            // The spacer and the blank line stand in for the chip and the total line, so cards
            // without a bonus keep a similar height next to bonus cards in the same row.
            Spacer(Modifier.height(26.dp))
            Text(" ", fontSize = 12.sp)
        }
        // Without a price, the label is an ellipsis while loading and a dash otherwise. The button
        // is enabled only when a price exists and no purchase is busy, and busy is also passed as
        // the button's loading flag.
        PrimaryPillButton(
            text = price ?: if (loading) "…" else "—",
            onClick = onBuy,
            modifier = Modifier.fillMaxWidth().height(44.dp),
            enabled = price != null && !busy,
            loading = busy,
            containerColor = gold,
            contentColor = ink,
        )
    }
}

/**
 * Full-width card for the last pack. It has larger art, a stronger gold tint, and an "En
 * avantajlı" chip that is shown whatever the pack's values. The price and enabled rules match the
 * compact card.
 */
@Composable
private fun FeaturedGoldPackCard(
    pack: BillingCatalog.GoldPack,
    price: String?,
    loading: Boolean,
    busy: Boolean,
    onBuy: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(24.dp), fill = gold.copy(alpha = 0.10f), border = gold.copy(alpha = 0.50f))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            GoldPackArt(amount = pack.amount, size = 112.dp)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(pack.label, color = textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    StatusChip("En avantajlı", color = goldSoft)
                }
                GoldText(text = "${pack.amount}", fontSize = 32.sp)
                // There is no placeholder in the else case, because this card is not aligned with
                // any neighbour.
                if (pack.bonus > 0) {
                    StatusChip(
                        "+${pack.bonus} hediye",
                        color = goldSoft,
                        icon = { Icon(Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(12.dp)) },
                    )
                    Text("Toplam ${pack.total} altın", color = goldSoft, fontSize = 13.sp)
                }
            }
        }
        // Without a price: ellipsis while loading, dash otherwise.
        val label = price ?: if (loading) "…" else "—"
        PrimaryPillButton(
            text = label,
            onClick = onBuy,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = price != null && !busy,
            loading = busy,
            containerColor = gold,
            contentColor = ink,
        )
    }
}

/**
 * Shows the coin icon, the balance with an "altın" unit, and a text button that calls onInfo.
 */
@Composable
private fun BalanceCard(
    balance: Int,
    onInfo: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .glass(RoundedCornerShape(22.dp), fill = gold.copy(alpha = 0.08f), border = gold.copy(alpha = 0.25f))
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CoinIcon(44.dp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text("Bakiyen", color = textSecondary, fontSize = 13.sp)
            // The row aligns to the bottom, and the unit text has 4dp of bottom padding, which
            // lifts the smaller word toward the line of the larger number.
            Row(verticalAlignment = Alignment.Bottom) {
                GoldText("$balance", fontSize = 28.sp)
                Spacer(Modifier.width(6.dp))
                Text("altın", color = textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 4.dp))
            }
        }
        TextButton(onClick = onInfo) {
            Text("Bilgi", color = gold)
        }
    }
}

/** Altın bilgisini bir [ModalBottomSheet] içinde gösterir; [bonusActive] içeriğe iletilir. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GoldInfoSheet(bonusActive: Boolean, onDismiss: () -> Unit) {
    // skipPartiallyExpanded makes the info sheet open fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = inkSheet,
        contentColor = textPrimary
    ) {
        goldInfoSheetBody(bonusActive)
    }
}

/** Deterministic pile of gold drawn with Canvas. Loot grows with the pack size:
 *  a single coin -> a coin pair -> a stacked pyramid -> a pyramid with extra side coins. */
@Composable
fun GoldPackArt(amount: Int, size: Dp) {
    // Coin counts by threshold: 1000 or more gives 10 pyramid coins plus 2 side coins (12 in all).
    // 500 gives 6 plus 2, 250 gives 6, 100 gives 3 plus 1, 50 gives 3, 20 gives a pair, and
    // anything lower gives a single coin. The checks run from largest to smallest, so the first
    // match wins.
    val coins = when {
        amount >= 1000 -> pyramid(4) + listOf(Triple(-0.02f, 0.66f, 0.26f), Triple(0.76f, 0.66f, 0.26f))
        amount >= 500  -> pyramid(3) + listOf(Triple(0.02f, 0.62f, 0.30f), Triple(0.68f, 0.62f, 0.30f))
        amount >= 250  -> pyramid(3)
        amount >= 100  -> pyramid(2) + listOf(Triple(0.60f, 0.58f, 0.34f))
        amount >= 50   -> pyramid(2)
        amount >= 20   -> listOf(Triple(0.10f, 0.28f, 0.50f), Triple(0.40f, 0.22f, 0.50f))
        else           -> listOf(Triple(0.22f, 0.22f, 0.56f))
    }
    // The glow alpha steps up with the amount. For example, 300 gives 0.40 and 40 gives 0.18.
    val glow = when { amount >= 1000 -> 0.55f; amount >= 250 -> 0.40f; amount >= 100 -> 0.30f; else -> 0.18f }
    Box(Modifier.size(size), contentAlignment = Alignment.TopStart) {
        Canvas(Modifier.matchParentSize()) {
            // r is half the shorter side, so the glow fills the inscribed circle. At 76dp, r is
            // 38dp, and the gradient fades from gold at the centre to transparent at the edge.
            val r = this.size.minDimension / 2f
            drawCircle(Brush.radialGradient(listOf(gold.copy(alpha = glow), Color.Transparent), center, r), r)
            // Tiny glints on the largest packs.
            if (amount >= 500) listOf(0.14f to 0.16f, 0.86f to 0.22f, 0.80f to 0.08f).forEachIndexed { idx, (fx, fy) ->
                val cx = this.size.width * fx; val cy = this.size.height * fy; val arm = (if (idx == 2) 0.08f else 0.13f) * r; val k = arm * 0.28f
                // The path alternates arm tips and inner corners at k = 0.28 × arm, giving a
                // four-pointed star. The third glint is smaller (0.08r against 0.13r). At 76dp,
                // the larger arm is about 4.9dp with k about 1.4dp.
                drawPath(Path().apply { moveTo(cx, cy - arm); lineTo(cx + k, cy - k); lineTo(cx + arm, cy); lineTo(cx + k, cy + k); lineTo(cx, cy + arm); lineTo(cx - k, cy + k); lineTo(cx - arm, cy); lineTo(cx - k, cy - k); close() }, goldSoft)
            }
        }
        // Coins are drawn after the Canvas, so they sit above the glow, and later coins overlap
        // earlier ones. Size and offsets are fractions of the box measured from its top-left, and
        // a negative x lets a coin stick out past the left edge. A single coin at 76dp is about
        // 42.6dp wide at an offset of about 16.7dp.
        for ((fx, fy, s) in coins) CoinIcon(size * s, Modifier.offset(x = size * fx, y = size * fy))
    }
}

// Pyramid rows as a fraction of the cell: (offX, offY, coinSize). Wider pyramids shrink coins a touch.
private fun pyramid(rows: Int): List<Triple<Float, Float, Float>> {
    // Worked example for 3 rows: total is 3.6, coin ≈ 0.256, step ≈ 0.199, rowH ≈ 0.158 and bottom
    // ≈ 0.644. Rows hold 3, 2 and 1 coins, so n rows give n(n+1)/2 coins, and more rows shrink
    // each coin.
    val total = rows + 0.6f
    val coin = 0.92f / total
    val step = coin * 0.78f
    val rowH = coin * 0.62f
    val bottom = 0.9f - coin
    val out = mutableListOf<Triple<Float, Float, Float>>()
    // The bottom row is emitted first, so coins in higher rows are drawn on top of the ones below
    // them.
    for (r in 0 until rows) {
        val count = rows - r
        // Each row is centred: its span is one coin plus (count − 1) steps. For 3 coins the span
        // is about 0.654, so startX is about 0.173.
        val startX = (1f - (coin + (count - 1) * step)) / 2f
        for (i in 0 until count) out += Triple(startX + i * step, bottom - r * rowH, coin)
    }
    return out
}

/**
 * A list row whose trailing slot is a dark translucent rounded pill holding the cost in bold gold.
 */
@Composable
internal fun GoldUsageRow(icon: ImageVector, label: String, cost: String) {
    ListRow(label, icon = icon, trailing = {
        Box(Modifier.background(Color.Black.copy(alpha = 0.25f), RoundedCornerShape(10.dp)).padding(horizontal = 10.dp, vertical = 5.dp)) {
            Text(cost, color = gold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
        }
    })
}

/** The info sheet's body: what gold is spent on, and the gift note while packs carry a bonus. */
@Composable
private fun goldInfoSheetBody(bonusActive: Boolean) {
    // The body shows a localized title, then an optional bonus note, then a GlassGroup of content.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(L("Altınla neler yapabilirsin"), color = textPrimary, style = MaterialTheme.typography.titleLarge)
        // The gift note appears only while bonusActive is true, which the hosts derive from
        // whether any pack has a bonus above 0.
        if (bonusActive) Text(L("Paketlerde şu an hediye altın var"), color = goldSoft, fontSize = 13.sp)
        GlassGroup(content = BuyGoldScreenSingletons.`lambda$982489293`)
    }
}

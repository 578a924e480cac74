/*
 * Root composable that wires stored theme and language choices, network state and sign-in state
 * into the themed app shell. Theme and language are read from DeviceStore once, kept in Compose
 * state, and written back by callbacks that AppNavigation passes down to NavGraph. The language is
 * copied to the user record whenever the language or the signed-in uid changes. Overlays are
 * composed over the navigation in a fixed order: status gate, age gate, daily rewards, offline
 * dialog, then toasts.
 */
package com.belrator.blurroom.presentation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController

import com.belrator.blurroom.data.repository.UserRepository
import com.belrator.blurroom.shared.billing.BillingRepository
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.presentation.components.OfflineDialog
import com.belrator.blurroom.presentation.components.SetupImageLoading
import com.belrator.blurroom.presentation.navigation.NavGraph
import com.belrator.blurroom.presentation.navigation.PlatformScreens
import com.belrator.blurroom.presentation.platform.PlatformBackHandler
import com.belrator.blurroom.presentation.platform.ToastHost
import com.belrator.blurroom.presentation.screens.auth.AgeGateHost
import com.belrator.blurroom.presentation.screens.auth.AppStatusGateHost
import com.belrator.blurroom.presentation.screens.rewards.DailyRewardsHost
import com.belrator.blurroom.presentation.theme.BlurRoomTheme
import com.belrator.blurroom.shared.network.NetworkMonitor
import com.belrator.blurroom.shared.network.offlineNotice
import com.belrator.blurroom.shared.platform.DeviceStore

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

import org.koin.compose.koinInject

private const val KEY_DARK_THEME = "app_dark_theme"
private const val KEY_LANGUAGE = "app_language"

@Composable
fun BlurRoomApp(
    platform: PlatformScreens,
    onBackAtRoot: () -> Unit,
    onSignedOutFromAgeGate: () -> Unit = {},
) {
    val networkMonitor: NetworkMonitor = koinInject()
    // The flow is built once inside remember. Starting at false keeps the offline dialog hidden
    // until the monitor first emits.
    val offline by remember { networkMonitor.offlineNotice() }.collectAsState(initial = false)
    val deviceStore: DeviceStore = koinInject()
    // Karanlık mod cihaza kaydedilir.
    var isDarkTheme by remember {
        // Only the exact string "true" gives dark mode. A missing key or any other value gives
        // light mode.
        mutableStateOf(deviceStore.getString(KEY_DARK_THEME) == "true")
    }
    // Dil: hiç seçilmemişse cihaz varsayılanı; seçilmişse o dil.
    var currentLanguage by remember {
        // The device default is used but not saved. It only reaches DeviceStore once
        // onLanguageChange runs.
        val saved = deviceStore.getString(KEY_LANGUAGE) ?: AppLanguage.deviceDefault()
        // AppLanguage is set inside remember, so it runs once and before any child composable
        // reads localized text.
        AppLanguage.code = saved
        mutableStateOf(saved)
    }
    val onThemeChange: (Boolean) -> Unit = { dark ->
        isDarkTheme = dark
        deviceStore.putString(KEY_DARK_THEME, dark.toString())
    }
    val onLanguageChange: (String) -> Unit = { lang ->
        currentLanguage = lang
        AppLanguage.code = lang
        deviceStore.putString(KEY_LANGUAGE, lang)
    }

    // Seçili dili kullanıcı kaydına yansıt; giriş yoksa yazılmaz.
    val userRepository: UserRepository = koinInject()
    // authStateChanged: girişte / çıkışta yayar → dil yazımını buna bağla.
    val authUid by remember {
        // Mapping to the uid and using distinctUntilChanged restarts the effect below only when
        // the signed-in user really changes. The initial value comes from currentUser, so an
        // already signed-in user causes one write on first composition.
        Firebase.auth.authStateChanged
            .map { it?.uid }
            .distinctUntilChanged()
    }.collectAsState(initial = Firebase.auth.currentUser?.uid)
    // Hem dil seçimi hem oturum değişimi tetikler.
    LaunchedEffect(currentLanguage, authUid) {
        // A key change restarts the effect and cancels any write still running. For example,
        // choosing "en" while signed in as uid X writes (X, "en"). After sign-out the uid is null
        // and nothing is written.
        authUid?.let { userRepository.updateLanguage(it, currentLanguage) }
    }
    // The store account follows the signed-in user (anonymous after sign-out).
    val billing: BillingRepository = koinInject()
    LaunchedEffect(authUid) { billing.identify(authUid) }

    TrackForeground()
    SetupImageLoading()
    BlurRoomTheme(darkTheme = isDarkTheme) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            AppNavigation(
                platform = platform,
                isDarkTheme = isDarkTheme,
                currentLanguage = currentLanguage,
                onThemeChange = onThemeChange,
                onLanguageChange = onLanguageChange,
                onBackAtRoot = onBackAtRoot,
            )
            // Durum kapısı AgeGate'ten ÖNCE çalışır; bloklarsa yaş modalı hiç açılmaz.
            val blocked = AppStatusGateHost()
            // The && short-circuits, so AgeGateHost is not composed at all while the status gate
            // blocks, and ageGated stays false.
            val ageGated = !blocked && AgeGateHost(onSignedOut = onSignedOutFromAgeGate)
            // Günlük ödülü yalnız çevrimiçiyken ve hiçbir kapı açık değilken göster.
            if (!offline && !blocked && !ageGated) {
                DailyRewardsHost()
            }
            // Ağ yokken dialog gösterilir; bağlantı gelince kalkar.
            if (offline) OfflineDialog()
            // Uygulama genelinde toast host; içeriğin üstünde.
            ToastHost()
        }
    }
}

@Composable
private fun AppNavigation(
    platform: PlatformScreens,
    isDarkTheme: Boolean,
    currentLanguage: String,
    onThemeChange: (Boolean) -> Unit,
    onLanguageChange: (String) -> Unit,
    onBackAtRoot: () -> Unit,
) {
    val navController = rememberNavController()
    // The start route is fixed by the sign-in state at first composition. Later sign-ins or
    // sign-outs do not change it.
    val startRoute = remember {
        if (Firebase.auth.currentUser != null) "main" else "welcome"
    }

    // Geri tuşunun ekran bazlı davranışı: kök ekranlarda kök işleyiciye devredilir;
    // diğer ekranlarda navigateUp() denenir, yukarı gidilemezse yine kök işleyici çağrılır.
    PlatformBackHandler {
        // When the back stack is empty, route is null and falls through to the else branch.
        val route = navController.currentBackStackEntry?.destination?.route
        when {
            route == "main" ||
            route == "welcome" ||
            route == "rooms" ||
            route == "messages" ||
            route == "profile" -> onBackAtRoot()
            // Login yığının dibindeyse geri = kök davranışı.
            route == "login" &&
                navController.previousBackStackEntry == null -> onBackAtRoot()
            else -> if (!navController.navigateUp()) onBackAtRoot()
        }
    }

    // NavGraph gets the same state and callbacks, so theme and language changes made in screens
    // flow back up to BlurRoomApp and DeviceStore.
    NavGraph(
        navController = navController,
        startDestination = startRoute,
        isDarkTheme = isDarkTheme,
        currentLanguage = currentLanguage,
        onThemeChange = onThemeChange,
        onLanguageChange = onLanguageChange,
        platform = platform,
    )
}

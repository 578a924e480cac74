package com.belrator.blurroom.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState

import com.belrator.blurroom.data.repository.PresenceRepository
import com.belrator.blurroom.presentation.navigation.InAppNotices
import com.belrator.blurroom.utils.AppScope

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.koin.compose.currentKoinScope

/**
 * Uygulamanın ön planda olup olmadığını ve oturumu izleyerek presence durumunu günceller;
 * in-app bildirim bandının foreground sinyalini de besler.
 */
@Composable
fun TrackForeground() {
    val scope = currentKoinScope()
    val presence = remember(scope) { scope.get<PresenceRepository>() }
    val lifecycleOwner = LocalLifecycleOwner.current
    val started = lifecycleOwner.lifecycle.currentStateAsState().value
        .isAtLeast(Lifecycle.State.STARTED)
    // Başlangıç değeri olarak mevcut kullanıcının uid'i kullanılır.
    val uid by remember {
        // Repeats of the same uid are dropped so the heartbeat is not restarted for nothing.
        Firebase.auth.authStateChanged.map { u -> u?.uid }.distinctUntilChanged()
    }.collectAsState(initial = Firebase.auth.currentUser?.uid)

    // Ön plana geçişte foreground işaretlenir; durunca/çıkınca işaret kaldırılır.
    LifecycleStartEffect(Unit) {
        InAppNotices.foreground = true
        // This runs on stop and also when leaving composition, so the flag is cleared even if this
        // screen goes away while started.
        onStopOrDispose {
            InAppNotices.foreground = false
            // Yalnızca oturum açıkken çevrim dışı yazılır.
            if (Firebase.auth.currentUser != null) AppScope.launch { presence.offline() }
        }
    }
    // Kalp atışı: uygulama ön plandayken ve uid doluyken her 2 dakikada bir çevrimiçi yazılır.
    LaunchedEffect(started, uid) {
        // Any change to started or uid cancels this loop inside delay and starts a new one, so it
        // stops on stop or sign-out and a new user is written online at once.
        if (started && uid != null) while (true) { presence.online(); delay(120_000) }
    }
}

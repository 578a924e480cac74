/*
 * Shows an in-call screen that loads a call by id, joins a media room for two-way audio, follows
 * the call's live state and offers audio-route, mute, extend and hang-up controls. Two
 * LaunchedEffects keyed on callId run side by side: one loads names and connects the room, the
 * other collects call state and leaves the screen when the call ends elsewhere. A third effect
 * counts elapsed seconds only while the status is "accepted". The room lives in a MutableState
 * that hangUpLocally clears, so the hang-up button, the remote-end handler and dispose can all
 * tear down through one path.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PhoneInTalk
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.data.remote.newRequestId
import com.belrator.blurroom.data.service.AudioOutput
import com.belrator.blurroom.data.service.CallAudio
import com.belrator.blurroom.data.service.MediaRoom
import com.belrator.blurroom.data.service.MediaRoomFactory
import com.belrator.blurroom.presentation.components.AvatarDirectory
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.Glows
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.platform.rememberToaster
import com.belrator.blurroom.presentation.theme.Accent
import com.belrator.blurroom.presentation.theme.Danger
import com.belrator.blurroom.presentation.theme.GlassFillStrong
import com.belrator.blurroom.presentation.theme.Gold
import com.belrator.blurroom.presentation.theme.GoldSoft
import com.belrator.blurroom.presentation.theme.Ink
import com.belrator.blurroom.presentation.theme.Rose
import com.belrator.blurroom.presentation.theme.TextPrimary
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.TextTertiary
import com.belrator.blurroom.shared.format.pad2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlin.time.TimeSource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject

/**
 * Used only in the extend button's label text; nothing in this file charges it.
 */
private const val CALL_EXTEND_COST = 2
/**
 * When the remaining limit drops to this many seconds or fewer, the countdown pill turns Gold and
 * the extend button appears; e.g. a 300 s limit at 250 s elapsed leaves 50 s, which warns.
 */
private const val CALL_WARN_SECONDS = 60L

/**
 * In-call screen: loads the call, joins the media room for two-way audio
 * and renders the in-call UI.
 */
@Composable
fun CallScreen(
    callId: String,
    navController: NavController,
    callViewModel: CallViewModel = koinViewModel(),
) {
    // Tied to this composition, so coroutines launched from click handlers are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val toaster = rememberToaster()
    // Shared by the Scaffold's snackbar host and runExtendCall, which receives it on each extend
    // tap.
    val hostState = remember { SnackbarHostState() }

    val roomFactory = koinInject<MediaRoomFactory>()
    val audio = koinInject<CallAudio>()

    // Media room for two-way audio; released on hang-up and dispose.
    val roomState = remember { mutableStateOf<MediaRoom?>(null) }
    // The delegate reads and writes the same roomState object that hangUpLocally receives, so
    // clearing it there is seen here too.
    var room by roomState

    // Every teardown route goes through this one local function: dispose, a remote end and the
    // hang-up button.
    fun hangUpLocally() = hangUpLocally(audio, roomState)

    // Audio route while the call is on screen.
    // Bluetooth becomes the default while a headset is connected.
    val bluetoothConnected = remember { audio.bluetoothAvailable() }
    // Earpiece and speaker are always offered; Bluetooth is appended only when the one-time check
    // above found a headset.
    val outputs = remember {
        if (bluetoothConnected) {
            listOf(
                AudioOutput.EARPIECE,
                AudioOutput.SPEAKER,
                AudioOutput.BLUETOOTH,
            )
        } else {
            listOf(
                AudioOutput.EARPIECE,
                AudioOutput.SPEAKER,
            )
        }
    }
    var audioOutput by remember {
        mutableStateOf(
            when {
                bluetoothConnected -> AudioOutput.BLUETOOTH
                else -> AudioOutput.EARPIECE
            },
        )
    }
    // Keyed on Unit, so audio starts once on entering composition and the initial route is applied
    // right after start; leaving composition stops audio and closes any room.
    DisposableEffect(Unit) {
        audio.start()
        audio.setOutput(audioOutput)
        onDispose {
            hangUpLocally()
        }
    }

    var caller by remember { mutableStateOf("") }
    var callee by remember { mutableStateOf("") }
    var callerId by remember { mutableStateOf("") }
    var peerUser by remember { mutableStateOf("") }
    var peerMuted by remember { mutableStateOf(false) }
    val extendingState = remember { mutableStateOf(false) }
    var extending by extendingState
    var micMuted by remember { mutableStateOf(false) }
    // Stays "ringing" until the first state emission; only "accepted" counts as connected for the
    // timer and limit UI.
    var callStatus by remember { mutableStateOf("ringing") }
    var limitSeconds by remember { mutableStateOf<Long?>(null) }
    // Idempotency key for the next extend request.
    val extendRequestId = remember { mutableStateOf(newRequestId()) }
    // Set when this side hangs up, so its own "ended" neither pops again nor tells of the peer.
    var hungUp by remember { mutableStateOf(false) }
    // Compared against callerId to decide which side this user is on.
    val myUserId = callViewModel.currentUserId

    LaunchedEffect(callId) {
        // If the call cannot be loaded the effect ends here, leaving names empty and no room
        // joined, while the state observer below keeps running.
        val call = callViewModel.loadCall(callId) ?: return@LaunchedEffect
        caller = call.callerName
        callee = call.calleeName
        callerId = call.callerId
        // Whoever is not this user is the peer; if this user is the caller, the peer is the
        // callee, otherwise the caller. Its id is matched against mutedUsers.
        peerUser = if (call.callerId == myUserId) call.calleeId else call.callerId

        try {
            val connection = callViewModel.callConnection(callId)
            // The room is stored before connect starts, so a dispose during the connect call still
            // finds it and closes it.
            val connected = roomFactory.create(true)
            room = connected
            connected.connect(connection.url, connection.token)
            // Two-way audio: publish our microphone on connect unless the user already muted.
            connected.setMicrophoneEnabled(!micMuted)
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            // Any other failure, including a failed connection lookup, only shows an error toast;
            // the screen stays open without a room.
            toaster.show(e.message ?: "Aramaya bağlanılamadı", isError = true)
        }
    }

    LaunchedEffect(callId) {
        // Each emission overwrites status, limit and the peer's mute flag, so the UI always
        // reflects the latest state.
        callViewModel.observeCallState(callId).collect { state ->
            callStatus = state.status
            // The extend button's runExtendCall tells the added minutes.
            limitSeconds = state.limitSeconds
            peerMuted = peerUser in state.mutedUsers
            // The peer ended, rejected or missed the call. Tear down local media before leaving.
            // Dispose then calls hangUpLocally again, but room is already null, so close runs only
            // once.
            if (!hungUp && state.status in listOf("ended", "rejected", "missed")) {
                // Same rule as shownName: the caller sees the callee's name and the callee sees
                // the caller's.
                val name = if (callerId == myUserId) callee else caller
                val what = when (state.status) {
                    "rejected" -> "aramayı reddetti"
                    "missed" -> "yanıt vermedi"
                    else -> "aramayı sonlandırdı"
                }
                // An empty name, as when loadCall returned null, falls back to a generic label.
                toaster.show("${name.ifEmpty { "Kullanıcı" }} $what", isError = false)
                hangUpLocally()
                navController.popBackStack()
            }
        }
    }

    // Elapsed seconds, counts while the call is connected.
    var seconds by remember { mutableStateOf(0) }
    // Recomputed on every recomposition from callStatus; it keys the timer effect and gates the
    // timer text and limit UI.
    val connected = callStatus == "accepted"
    // Restarts whenever connected flips; on false the loop is cancelled and seconds keeps its last
    // value.
    LaunchedEffect(connected) {
        if (!connected) return@LaunchedEffect
        // Elapsed time comes from a monotonic mark rather than counting delays, so the value does
        // not drift; polling every 250 ms keeps the shown second at most a quarter second late.
        // After 61.3 s, seconds becomes 61.
        val start = TimeSource.Monotonic.markNow()
        while (true) {
            seconds = start.elapsedNow().inWholeSeconds.toInt()
            delay(250)
        }
    }

    // Null when the call has no limit; otherwise never negative, e.g. limit 300 at 320 elapsed
    // gives 0 rather than -20.
    val limitRemaining = limitSeconds?.let { (it - seconds).coerceAtLeast(0) }
    // Missing directory entries count as not premium.
    val premium = AvatarDirectory.look(myUserId)?.premium == true
    // Only the label uses this; runExtendCall receives no minutes from here.
    val extensionMinutes = if (premium) 10 else 5

    // Scale goes 1 to 1.08 over 800 ms and back, a 1.6 s cycle, and runs for the whole call, not
    // only while ringing.
    val transition = rememberInfiniteTransition(label = "pulse")
    val scale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "avatarScale",
    )

    // Drives both the avatar and the title; empty until loadCall returns.
    val shownName = if (callerId == myUserId) callee else caller

    // Structure from top: weighted spacer, avatar and status block, weighted spacer, route picker,
    // then mute and hang-up controls.
    BlurBackdrop(glow = Glows.center) {
        Scaffold(
            containerColor = Color.Transparent,
            snackbarHost = { BlurSnackbarHost(hostState) },
        ) { paddingValues ->
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // This and the later weight(1f) spacer split the free height equally, centring
                    // the info block between the top and the controls.
                    Spacer(modifier = Modifier.weight(1f))

                    UserAvatar(
                        username = shownName.ifEmpty { "?" },
                        size = 120.dp,
                        modifier = Modifier.scale(scale),
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    Text(
                        text = shownName.ifEmpty { "Kullanıcı" },
                        style = MaterialTheme.typography.headlineLarge,
                        color = TextPrimary,
                    )

                    // Shown only after peerUser is known and the latest state lists the peer among
                    // mutedUsers.
                    if (peerMuted) {
                        Spacer(modifier = Modifier.height(6.dp))
                        StatusChip(
                            text = "Mikrofonu kapalı",
                            color = Rose,
                            icon = {
                                Icon(
                                    imageVector = Icons.Default.MicOff,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = Rose,
                                )
                            },
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Minutes are seconds/60 and are not wrapped into hours, so 3725 s shows
                    // minutes 62 and seconds 5, each passed through pad2.
                    val statusText = if (connected) {
                        "${(seconds / 60).pad2()}:${(seconds % 60).pad2()}"
                    } else {
                        "Çaldırılıyor…"
                    }
                    Text(
                        text = statusText,
                        color = TextSecondary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )

                    Spacer(modifier = Modifier.height(4.dp))
                    // Reflects the locally chosen route, not a route read back from CallAudio.
                    Text(
                        text = outputLabel(audioOutput),
                        color = TextTertiary,
                        fontSize = 12.sp,
                    )

                    // Remaining-duration countdown pill + warning actions.
                    if (connected && limitRemaining != null) {
                        Spacer(modifier = Modifier.height(14.dp))
                        val warning = limitRemaining <= CALL_WARN_SECONDS
                        val pillColor =
                            if (warning) Gold else TextSecondary
                        StatusChip(
                            text =
                                "${(limitRemaining / 60).toInt().pad2()}:${(limitRemaining % 60).toInt().pad2()} kaldı",
                            color = pillColor,
                            icon = {
                                Icon(
                                    imageVector = Icons.Default.Timer,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = pillColor,
                                )
                            },
                        )

                        // The extend action exists only inside the warning window, so it
                        // disappears if an extension raises the remaining time above
                        // CALL_WARN_SECONDS.
                        if (warning) {
                            Spacer(modifier = Modifier.height(12.dp))
                            Button(
                                onClick = {
                                    if (!extending) {
                                        extending = true
                                        scope.launch {
                                            runExtendCall(callViewModel, callId, extendRequestId, hostState, extendingState)
                                        }
                                    }
                                },
                                enabled = !extending,
                                shape = CircleShape,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Gold.copy(alpha = 0.18f),
                                    contentColor = GoldSoft,
                                    disabledContainerColor = Gold.copy(alpha = 0.1f),
                                    disabledContentColor = GoldSoft.copy(alpha = 0.6f),
                                ),
                            ) {
                                // The spinner replaces the coin while an extend is in flight.
                                if (extending) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        color = GoldSoft,
                                        strokeWidth = 2.dp,
                                    )
                                } else {
                                    CoinIcon(size = 18.dp)
                                }
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text =
                                        "+$extensionMinutes dk uzat · ${CALL_EXTEND_COST} altın",
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.weight(1f))

                    // Audio-route picker — ahize / hoparlör / bluetooth.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // One button per offered route, with a 12 dp gap between neighbours but
                        // none after the last.
                        outputs.forEachIndexed { index, output ->
                            val selected = audioOutput == output
                            // Updates the shown selection and the actual audio route together,
                            // with no check that the route took effect.
                            FilledIconButton(
                                onClick = {
                                    audioOutput = output
                                    audio.setOutput(output)
                                },
                                modifier = Modifier.size(48.dp),
                                colors = IconButtonDefaults.filledIconButtonColors(
                                    containerColor =
                                        if (selected) Accent else GlassFillStrong,
                                ),
                            ) {
                                Icon(
                                    imageVector = when (output) {
                                        AudioOutput.EARPIECE -> Icons.Default.PhoneInTalk
                                        AudioOutput.SPEAKER -> Icons.AutoMirrored.Filled.VolumeUp
                                        AudioOutput.BLUETOOTH -> Icons.Default.Bluetooth
                                    },
                                    contentDescription = outputLabel(output),
                                    modifier = Modifier.size(22.dp),
                                    tint = if (selected) Ink else TextSecondary,
                                )
                            }
                            if (index < outputs.lastIndex) {
                                Spacer(modifier = Modifier.width(12.dp))
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Local state flips first so the UI responds at once; the room call
                            // runs in a coroutine and is skipped while no room exists, in which
                            // case connect applies micMuted later. The new value is also reported
                            // through setMicMuted.
                            FilledIconButton(
                                onClick = {
                                    val muted = !micMuted
                                    micMuted = muted
                                    scope.launch {
                                        // Two-way audio: actually stop/start publishing.
                                        room?.setMicrophoneEnabled(!muted)
                                    }
                                    callViewModel.setMicMuted(callId, muted)
                                },
                                modifier = Modifier.size(64.dp),
                                colors = IconButtonDefaults.filledIconButtonColors(
                                    containerColor =
                                        if (micMuted) Rose else GlassFillStrong,
                                    contentColor =
                                        if (micMuted) Ink else TextPrimary,
                                ),
                            ) {
                                Icon(
                                    imageVector = if (micMuted) {
                                        Icons.Default.MicOff
                                    } else {
                                        Icons.Default.Mic
                                    },
                                    contentDescription = if (micMuted) "Sesi Aç" else "Sesi Kapat",
                                    modifier = Modifier.size(28.dp),
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = if (micMuted) "Sessiz" else "Mikrofon",
                                color = TextTertiary,
                                fontSize = 12.sp,
                            )
                        }

                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // hungUp is set before endCall so the resulting "ended" state does not
                            // show the peer toast or pop a second time.
                            FilledIconButton(
                                onClick = {
                                    hungUp = true
                                    scope.launch {
                                        // Failures other than cancellation are swallowed, so local
                                        // teardown and navigation happen even when ending the call
                                        // remotely fails.
                                        runCatching { callViewModel.endCall(callId) }
                                            .onFailure { if (it is CancellationException) throw it }
                                        hangUpLocally()
                                        navController.popBackStack()
                                    }
                                },
                                modifier = Modifier.size(72.dp),
                                colors = IconButtonDefaults.filledIconButtonColors(
                                    containerColor = Danger,
                                ),
                            ) {
                                Icon(
                                    imageVector = Icons.Default.CallEnd,
                                    contentDescription = "Kapat",
                                    modifier = Modifier.size(32.dp),
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = "Kapat",
                                color = TextTertiary,
                                fontSize = 12.sp,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

/**
 * Safe to call repeatedly for the room: the first call closes it and sets null, later calls find
 * nothing to close. audio.stop runs on every call, so after a hang-up it runs twice, once directly
 * and once from dispose.
 */
internal fun hangUpLocally(audio: CallAudio, room: MutableState<MediaRoom?>) {
    room.value?.close()
    room.value = null
    audio.stop()
}

/**
 * Gives the route text under the timer and the content description of each route button.
 */
private fun outputLabel(output: AudioOutput) =
    when (output) {
        AudioOutput.EARPIECE -> "Ahize"
        AudioOutput.SPEAKER -> "Hoparlör"
        AudioOutput.BLUETOOTH -> "Bluetooth"
    }

/*
 * Two admin tabs share AdminPermanentViewModel: one lists permanent rooms with add, edit and
 * remove, and the other lists permanent-room moderators above a moderation log. Each tab starts
 * its view-model watch once, then collects rooms, moderators, log, busy and notice as Compose
 * state. A notice is passed to onMessage and then cleared. Which room is being edited or removed,
 * and which moderator is being revoked, lives in remembered local state; a non-null value shows
 * the matching dialog and null closes it. Room edits go through PermanentRoomDialog, which checks
 * its fields before it calls the view model's save.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material.icons.filled.RemoveModerator
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.presentation.components.ConfirmDialog
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.theme.InkSheet
import com.belrator.blurroom.presentation.theme.TextSecondary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.shared.format.TrDateStyle
import com.belrator.blurroom.shared.format.formatTr
import org.koin.compose.viewmodel.koinViewModel

/**
 * Seat counts offered as chips; the default capacity of 6 for a new room is one of them. A stored
 * capacity outside this list selects no chip, and it stays unchanged until a chip is tapped.
 */
private val CapacityChoices = listOf(2, 4, 6, 8, 10)

/**
 * Zero or negative millis give an empty string instead of a formatted day, month and time.
 */
internal fun dateText(millis: Long): String =
    if (millis <= 0) "" else formatTr(millis, TrDateStyle.DayMonthTime)

@Composable
fun AdminPermanentRoomsTab(
    viewModel: AdminPermanentViewModel = koinViewModel(),
    onMessage: (String) -> Unit,
) {
    // Keyed on Unit, so the room watch starts once when the tab enters composition and is not
    // restarted on recomposition.
    LaunchedEffect(Unit) { viewModel.watchRooms() }
    val rooms by viewModel.rooms.collectAsState()
    val busy by viewModel.busy.collectAsState()
    val notice by viewModel.notice.collectAsState()

    // Keyed on notice. Clearing it back to null after forwarding means a later notice with the
    // same text still counts as a change and is shown again.
    LaunchedEffect(notice) {
        notice?.let {
            onMessage(it)
            viewModel.clearNotice()
        }
    }

    // A config with a blank id stands for a room not yet created; the dialog title and the save
    // call both branch on that.
    val (editing, setEditing) = remember { mutableStateOf<PermanentRoomConfig?>(null) }
    val (removing, setRemoving) = remember { mutableStateOf<PermanentRoomConfig?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { SectionLabel("Kalıcı odalar") }
        item {
            PrimaryPillButton(
                text = "Kalıcı oda ekle",
                onClick = {
                    // Yeni oda listenin sonuna eklenir.
                    val next = (rooms.maxOfOrNull { it.sortOrder } ?: -1) + 1
                    setEditing(PermanentRoomConfig("", "", "", 6, next, true))
                },
                modifier = Modifier.fillMaxWidth(),
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
            )
        }
        if (rooms.isEmpty()) {
            item {
                EmptyState(
                    icon = Icons.Default.MeetingRoom,
                    title = "Sabit oda henüz yok",
                )
            }
        }
        // Rows are keyed by room id, so each row's state follows its room when the list changes;
        // LazyColumn requires these keys to be unique.
        items(rooms, key = { it.id }) { room ->
            AdminPermanentRoomItem(
                room = room,
                busy = busy,
                onEdit = { setEditing(room) },
                onRemove = { setRemoving(room) },
                onOpenChange = { viewModel.setOpen(room, it) },
            )
        }
    }

    // A blank id becomes null for save, which marks the call as a create and not an update. The
    // dialog closes only when save runs its trailing callback, so it stays open until then.
    editing?.let { room ->
        PermanentRoomDialog(
            initial = room,
            busy = busy,
            onDismiss = { setEditing(null) },
            onSave = { name, topic, capacity, sortOrder ->
                viewModel.save(room.id.ifBlank { null }, name, topic, capacity, sortOrder) {
                    setEditing(null)
                }
            },
        )
    }
    // Unlike saving, removal closes the confirm dialog right away without waiting for the view
    // model to finish.
    removing?.let { room ->
        ConfirmDialog(
            title = "Kalıcı odayı kaldır",
            message = "${room.name} kaldırılacak; odadakiler çıkar. Tekrar istersen yeniden eklemen gerekir.",
            confirmLabel = "Kaldır",
            onConfirm = {
                viewModel.remove(room)
                setRemoving(null)
            },
            onDismiss = { setRemoving(null) },
            icon = Icons.Default.Delete,
        )
    }
}

@Composable
private fun PermanentRoomDialog(
    initial: PermanentRoomConfig,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSave: (name: String, topic: String, capacity: Int, sortOrder: Int) -> Unit,
) {
    // Field state is seeded from initial once. The dialog leaves composition whenever editing
    // becomes null, so each opening starts from the chosen room's values.
    val (name, setName) = remember { mutableStateOf(initial.name) }
    val (description, setDescription) = remember { mutableStateOf(initial.description) }
    val (capacity, setCapacity) = remember { mutableIntStateOf(initial.capacity) }
    val (sortText, setSortText) = remember { mutableStateOf(initial.sortOrder.toString()) }
    // An empty sort field gives null, which fails validation. The `?: 0` in onSave only satisfies
    // the type, because the button is enabled only while sortOrder is non-null.
    val sortOrder = sortText.toIntOrNull()
    // Only the trimmed name is length-checked, so "  " is rejected and " a " is accepted, but the
    // untrimmed name is what onSave receives. The description may be empty.
    val valid = name.trim().length in 1..30 &&
        description.length <= 60 &&
        sortOrder != null && sortOrder in 0..99

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSave(name, description, capacity, sortOrder ?: 0) },
                enabled = valid && !busy,
            ) { Text("Kaydet") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Vazgeç") } },
        title = { Text(if (initial.id.isBlank()) "Kalıcı oda ekle" else "Kalıcı odayı düzenle") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { if (it.length <= 30) setName(it) },
                    label = { Text("Oda adı") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = {
                        if (it.length <= 60) setDescription(it)
                    },
                    label = { Text("Kısa açıklama (isteğe bağlı)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(
                    "Koltuk",
                    color = TextSecondary,
                    fontSize = 13.sp,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Exactly one chip is selected, the one equal to the current capacity; tapping
                    // a chip replaces the value.
                    CapacityChoices.forEach { choice ->
                        FilterChip(
                            selected = capacity == choice,
                            onClick = { setCapacity(choice) },
                            label = { Text("$choice") },
                        )
                    }
                }
                OutlinedTextField(
                    value = sortText,
                    onValueChange = {
                        if (it.length <= 2 && it.all(Char::isDigit)) setSortText(it)
                    },
                    label = { Text("Sıra (küçük önce listelenir)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        containerColor = InkSheet,
    )
}

/** Panel günlüğünün eylem satırı; süre varsa (dk/saat) görünür. */
internal fun actionLabel(e: PermModLogEntry): String {
    // Minutes of 60 or more are shown in whole hours by integer division, so 90 shows one hour and
    // 45 shows 45 minutes. Null minutes give no duration.
    val duration = e.minutes?.let { min -> if (min >= 60) "${min / 60} saat" else "$min dk" }
    // Only mute and chatban append the duration in parentheses. Action codes not listed here are
    // shown as they are stored.
    return when (e.action) {
        "unmute" -> "susturmayı kaldırdı"
        "mute" -> "susturdu" + (duration?.let { " ($it)" } ?: "")
        "lobby" -> "dinleyiciye aldı"
        "chatban" -> "yazma yasağı verdi" + (duration?.let { " ($it)" } ?: "")
        "unchatban" -> "yazma yasağını kaldırdı"
        "delete_message" -> "mesajını sildi"
        "escalate" -> "admine iletti"
        else -> e.action
    }
}

/** Kalıcı oda moderatörleri ve moderasyon günlüğü. */
@Composable
fun AdminModeratorsTab(
    viewModel: AdminPermanentViewModel = koinViewModel(),
    onMessage: (String) -> Unit,
) {
    // Starts the moderator and log watch once per entry into composition, the same way the rooms
    // tab starts its room watch.
    LaunchedEffect(Unit) { viewModel.watchModerators() }
    val moderators by viewModel.moderators.collectAsState()
    val log by viewModel.log.collectAsState()
    val busy by viewModel.busy.collectAsState()
    val notice by viewModel.notice.collectAsState()
    // Forwards each notice once and then clears it, as the rooms tab does.
    LaunchedEffect(notice) {
        notice?.let {
            onMessage(it)
            viewModel.clearNotice()
        }
    }
    val (revoking, setRevoking) = remember { mutableStateOf<PermModerator?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The header count tracks the collected moderator list and updates on each emission.
        item { SectionLabel("Kalıcı oda moderatörleri · ${moderators.size}") }
        if (moderators.isEmpty()) {
            item {
                EmptyState(
                    icon = Icons.Default.Gavel,
                    title = "Kalıcı oda moderatörü yok",
                    message = "Atamayı Kalıcı Odalar sekmesinden verirsin.",
                )
            }
        }
        // Moderator rows are keyed by uid; log rows below are keyed by entry id. Each key must be
        // unique within the LazyColumn.
        items(moderators, key = { it.uid }) { moderator ->
            AdminModeratorRow(
                moderator = moderator,
                busy = busy,
                onRevoke = { setRevoking(moderator) },
            )
        }
        item { SectionLabel("Moderasyon günlüğü") }
        if (log.isEmpty()) {
            item { Text("Henüz işlem kaydı yok.", color = TextSecondary) }
        }
        // The action text for each log entry is built here with actionLabel and passed to the row
        // already formatted.
        items(log, key = { it.id }) { entry ->
            AdminModLogRow(entry = entry, actionLabel = actionLabel(entry))
        }
    }

    // Confirming calls revoke and closes the dialog at once; dismissing only clears the selection.
    revoking?.let { moderator ->
        ConfirmDialog(
            title = "Moderatörlüğü al",
            message = "${moderator.username} artık kalıcı odalarda moderatör olmayacak.",
            confirmLabel = "Yetkiyi al",
            onConfirm = {
                viewModel.revoke(moderator)
                setRevoking(null)
            },
            onDismiss = { setRevoking(null) },
            icon = Icons.Default.RemoveModerator,
        )
    }
}

/*
 * Holds fixed admin-screen UI pieces as composable lambda values that list and dialog code can
 * pass straight in as item content, button labels, field labels or icons. Each receiver type
 * decides where a piece fits: LazyItemScope for lazy list items, RowScope for button content, none
 * for slots such as text-field labels.
 */
/**
 * Tells the admin that closing a room removes its occupants, reopening lists it at once, and an
 * empty room has its chat cleared.
 */
internal val permanentRoomsHint: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        text = "Her zaman açık odalar. Kapatınca odadakiler çıkar, açınca hemen listelenir. Boşalınca sohbet temizlenir.",
        color = textSecondary,
        fontSize = 13.sp
    )
}

/**
 * A null contentDescription gives screen readers no label for the icon itself.
 */
internal val addRoomIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Default.Add,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

internal val noPermanentRoomsText: @Composable (LazyItemScope.() -> Unit) = {
    Text(text = "Kalıcı oda yok", color = textTertiary, fontSize = 14.sp)
}

/**
 * Material3 button content runs in a RowScope, which is why these labels take it as receiver.
 */
internal val saveButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Kaydet")
}

internal val cancelButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Vazgeç")
}

internal val nameFieldLabel: @Composable (() -> Unit) = {
    Text("Ad")
}

internal val topicFieldLabel: @Composable (() -> Unit) = {
    Text("Konu")
}

/**
 * Order 0 sorts to the top, so a lower number places a room higher.
 */
internal val orderFieldLabel: @Composable (() -> Unit) = {
    Text("Sıra (0 en üstte)")
}

/**
 * Points out that only the super admin assigns moderators, from the Users tab.
 */
internal val noModeratorsText: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        text = "Henüz moderatör yok. Süper admin, Kullanıcılar sekmesinden atar.",
        color = textTertiary,
        fontSize = 13.sp
    )
}

/**
 * The 6 dp spacer keeps this header apart from the item above it.
 */
internal val recentActionsHeader: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(6.dp))
    SectionLabel("Son işlemler")
}

internal val noLogsText: @Composable (LazyItemScope.() -> Unit) = {
    Text(text = "Kayıt yok", color = textTertiary, fontSize = 13.sp)
}

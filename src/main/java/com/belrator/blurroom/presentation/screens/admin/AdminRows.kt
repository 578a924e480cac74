package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.presentation.components.BlurSwitch
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.theme.gold
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

// Kullanıcı satırı geri çağrıları: her biri bir kullanıcıya bağlıdır.
internal class OnActionsCallback(private val f: (User) -> Unit, private val u: User) : () -> Unit {
    override fun invoke() = f(u)
}

internal class OnSetPremiumCallback(private val f: (User, Boolean) -> Unit, private val u: User) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) = f(u, v)
}

internal class OnSetAdminCallback(private val f: (User, Boolean) -> Unit, private val u: User) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) = f(u, v)
}

internal class OnAddGoldCallback(private val f: (User, Int) -> Unit, private val u: User) : (Int) -> Unit {
    override fun invoke(amount: Int) = f(u, amount)
}

internal class OnAccessLogCallback(private val f: (User) -> Unit, private val u: User) : () -> Unit {
    override fun invoke() = f(u)
}

internal class OnTogglePermModCallback(
    private val f: (User, Set<String>) -> Unit,
    private val u: User,
    private val ids: Set<String>,
) : () -> Unit {
    override fun invoke() = f(u, ids)
}

/** Kullanıcılar sekmesindeki kart: durum, premium/admin anahtarları, altın, kayıtlar, kalıcı oda moderatörlüğü. */
@Composable
internal fun AdminUserCard(
    user: User,
    banned: Boolean,
    myLevel: Int,
    onActions: () -> Unit,
    onSetPremium: (Boolean) -> Unit,
    onSetAdmin: (Boolean) -> Unit,
    onAddGold: (Int) -> Unit,
    onAccessLog: () -> Unit,
    isPermMod: Boolean,
    onTogglePermMod: () -> Unit,
) {
    var goldDialog by remember { mutableStateOf(false) }
    GlassCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(user.username.ifBlank { user.uid }, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    listOfNotNull(
                        "${user.goldBalance} altın",
                        if (user.isPremium) "Premium" else null,
                        if (user.adminRole == "superadmin") "Süper admin" else if (user.isAdmin) "Admin" else null,
                        if (banned) "Yasaklı" else null,
                    ).joinToString(" · "),
                    color = if (banned) rose else textTertiary, fontSize = 12.sp,
                )
            }
            GlassPillButton("İşlem", onClick = onActions, color = rose, height = 36.dp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Premium", color = textSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
            BlurSwitch(user.isPremium, onSetPremium)
        }
        if (myLevel >= 2) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Admin", color = textSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                BlurSwitch(user.isAdmin, onSetAdmin)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Kalıcı oda moderatörü", color = textSecondary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                BlurSwitch(isPermMod, { onTogglePermMod() })
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 6.dp)) {
            TextButton(onClick = { goldDialog = true }, content = ComposableSingletonsAdminScreen.`lambda-15`)
            TextButton(onClick = onAccessLog, content = ComposableSingletonsAdminScreen.`lambda-16`)
        }
    }
    if (goldDialog) {
        var amount by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { goldDialog = false },
            title = ComposableSingletonsAdminScreen.`lambda-17`,
            text = {
                OutlinedTextField(
                    value = amount,
                    onValueChange = { if (it.all(Char::isDigit)) amount = it },
                    label = ComposableSingletonsAdminScreen.`lambda-18`,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { amount.toIntOrNull()?.let(onAddGold); goldDialog = false },
                    enabled = (amount.toIntOrNull() ?: 0) > 0,
                    content = ComposableSingletonsAdminScreen.`lambda-19`,
                )
            },
            dismissButton = { TextButton(onClick = { goldDialog = false }, content = ComposableSingletonsAdminScreen.`lambda-20`) },
        )
    }
}

/** Kalıcı oda kartı: ad, özet, açık/kapalı anahtarı, düzenle/kaldır. */
@Composable
internal fun AdminPermanentRoomItem(
    room: PermanentRoomConfig,
    busy: Boolean,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    onOpenChange: (Boolean) -> Unit,
) {
    GlassCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(room.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    listOf(room.description.ifBlank { "Konu yok" }, "${room.capacity} koltuk", "sıra ${room.sortOrder}").joinToString(" · "),
                    color = textTertiary, fontSize = 12.sp,
                )
            }
            BlurSwitch(room.open, onOpenChange, enabled = !busy)
        }
        Spacer(Modifier.padding(top = 8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GlassPillButton("Düzenle", onClick = onEdit, enabled = !busy, height = 36.dp)
            GlassPillButton("Kaldır", onClick = onRemove, color = rose, enabled = !busy, height = 36.dp)
        }
    }
}

/** Kalıcı oda moderatörü satırı. */
@Composable
internal fun AdminModeratorRow(moderator: PermModerator, busy: Boolean, onRevoke: () -> Unit) {
    GlassCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(moderator.username.ifBlank { moderator.uid }, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    listOfNotNull(
                        moderator.grantedByName.takeIf { it.isNotBlank() }?.let { "Atayan: $it" },
                        dateText(moderator.grantedAt).takeIf { it.isNotBlank() },
                    ).joinToString(" · "),
                    color = textTertiary, fontSize = 12.sp,
                )
            }
            GlassPillButton("Yetkiyi al", onRevoke, enabled = !busy, color = rose, height = 36.dp)
        }
    }
}

/** Moderasyon günlüğü satırı; [actionLabel] hazır eylem metnidir. */
@Composable
internal fun AdminModLogRow(entry: PermModLogEntry, actionLabel: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text("${entry.modName} · ${entry.targetName.ifBlank { "?" }} kişisini $actionLabel", color = textPrimary, fontSize = 14.sp)
        if (entry.messageText.isNotBlank()) Text("“${entry.messageText}”", color = textSecondary, fontSize = 13.sp)
        if (entry.note.isNotBlank()) Text("Not: ${entry.note}", color = textSecondary, fontSize = 13.sp)
        Text(listOf(entry.roomName, dateText(entry.at)).filter { it.isNotBlank() }.joinToString(" · "), color = textTertiary, fontSize = 12.sp)
    }
}

/** Fiyat için − / + adımlayıcı, [min]..[max] arası. */
@Composable
internal fun PriceStepper(value: Int, min: Int, max: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        GlassPillButton("−", onClick = { onChange(value - 1) }, enabled = value > min, height = 36.dp)
        Text("$value", color = gold, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 10.dp))
        GlassPillButton("+", onClick = { onChange(value + 1) }, enabled = value < max, height = 36.dp)
    }
}

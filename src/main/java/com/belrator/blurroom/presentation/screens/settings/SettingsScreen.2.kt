/*
 * Builds two groups of settings rows, each a ColumnScope extension, so the caller's column lays
 * them out with GroupDivider between rows. Both read the user through currentUser on the shared
 * State. Most rows navigate by route string on the NavController. The username row instead flips
 * an editing flag that the caller owns.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.CoinIcon
import com.belrator.blurroom.presentation.components.GoldText
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.ListRow
import com.belrator.blurroom.utils.GoldPrices

// The gold balance with the spending history and the shop entry.
@Composable
private fun ColumnScope.BalanceAndHistorySection(controller: NavController, user: State<User?>) {
    ListRow(title = L("Bakiye")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinIcon(20.dp)
            Spacer(Modifier.width(6.dp))
            // With no user the balance shows 0 rather than an empty value.
            GoldText((currentUser(user)?.goldBalance ?: 0).toString(), fontSize = 16.sp)
        }
    }
    GroupDivider()
    // Keying remember on controller keeps one click lambda across recompositions, and a new one is
    // built only when a different NavController is passed; the same pattern repeats for the other
    // navigating rows.
    ListRow(
        title = L("Harcama geçmişi"),
        icon = Icons.Default.History,
        onClick = remember(controller) { { controller.navigate("gold_history") } }
    )
    GroupDivider()
    ListRow(
        title = L("Altın satın al"),
        icon = Icons.Default.ShoppingBag,
        onClick = remember(controller) { { controller.navigate("buy_gold") } }
    )
}

// The account rows for the username and password.
@Composable
private fun ColumnScope.AccountSettingsSection(
    controller: NavController,
    user: State<User?>,
    editingUsername: MutableState<Boolean>
) {
    // Read once per composition and used both to choose the subtitle and to count the days.
    val cooldown = usernameCooldownLeft(currentUser(user))
    // Tapping sets the editing flag through setUsernameEditing instead of navigating, and the
    // value falls back to an empty string when there is no user.
    ListRow(
        title = L("Kullanıcı adı"),
        icon = Icons.Default.AlternateEmail,
        subtitle = if (cooldown > 0) {
            // Remaining cooldown rounded up to whole days
            val days = (cooldown + (86_400_000L - 1)) / 86_400_000L
            // For example, a cooldown of 90,000,000 gives (90,000,000 + 86,399,999) / 86,400,000 =
            // 2 days, while exactly 86,400,000 gives 1; a cooldown of zero or below shows the tap
            // prompt instead.
            L("Ücretsiz değişiklik {0} gün sonra · hemen {1} altın", days, GoldPrices.renameSelfEarly)
        } else L("Değiştirmek için dokun"),
        value = currentUser(user)?.username ?: "",
        onClick = remember { { setUsernameEditing(editingUsername, true) } }
    )
    GroupDivider()
    ListRow(
        title = L("Şifreyi değiştir"),
        icon = Icons.Default.Lock,
        onClick = remember(controller) { { controller.navigate("change_password") } }
    )
}

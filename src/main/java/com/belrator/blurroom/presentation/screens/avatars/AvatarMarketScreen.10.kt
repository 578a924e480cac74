/*
 * Shows a modal sheet for sending an avatar item to one of the user's friends, then asks for
 * confirmation before anything is sent. The friends list has three states: null shows a spinner,
 * empty shows a notice, and otherwise there is one card per friend. Tapping a card's button stores
 * that friend in local state, which opens a dialog with the item name and price. Confirming passes
 * the friend to onPick and clears that state. While busy is true, the pick and confirm buttons are
 * disabled.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.model.Friend
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

// Bottom sheet listing friends to gift an avatar to; picking one asks for confirmation first.
@Composable
private fun GiftFriendSheet(
    item: AvatarItem,
    friends: List<Friend>?,
    busy: Boolean,
    onDismiss: () -> Unit,
    onPick: (Friend) -> Unit,
) {
    // Holds the friend waiting for confirmation; null means no dialog is shown.
    var confirm by remember { mutableStateOf<Friend?>(null) }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = inkSheet,
        contentColor = textPrimary,
    ) {
        Text(L("Arkadaşına Hediye"), style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(horizontal = 16.dp))
        Text(L("Onaylarsan {0} kendi envanterine eklenir; konuk sahiplenebilmez.", item.name),
            color = textSecondary, style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        // The height cap makes a long friend list scroll inside the sheet instead of stretching
        // it.
        LazyColumn(contentPadding = PaddingValues(16.dp), modifier = Modifier.heightIn(max = 420.dp)) {
            // Null is handled separately from empty, so a missing list shows a spinner rather than
            // the empty-list notice.
            if (friends == null) {
                item { Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { BlurSpinner() } }
            } else if (friends.isEmpty()) {
                item { Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(L("Arkadaş listen boş — önce birkaç konuğu takip et ki çekilişe katılabilsin."), color = textSecondary) } }
            } else {
                // Each row's key falls back from upstreamUserId to publicUserId to friendUsername,
                // so these must be unique across the list, since LazyColumn throws on duplicate
                // keys. The subtitle falls back the same way and ends at an empty string.
                items(friends, key = { it.upstreamUserId ?: it.publicUserId ?: it.friendUsername }) { f ->
                    MkListCard(modifier = Modifier.padding(vertical = 4.dp),
                        title = f.friendUsername,
                        subtitle = f.friendPublicId ?: f.friendDisplayUserId ?: "",
                        trailing = {
                            TextButton(onClick = { confirm = f }, enabled = !busy) { Text(L("Hediye Et")) }
                        })
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }

    // Confirming calls onPick and then closes the dialog, but the sheet stays open. Cancelling is
    // never disabled by busy.
    confirm?.let { f ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            confirmButton = {
                TextButton(onClick = { onPick(f); confirm = null }, enabled = !busy) { Text(L("Onayla")) }
            },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text(L("Vazgeç")) } },
            title = { Text(L("{0} için hediye", f.friendUsername)) },
            text = { Text(L("{0} için {1} altın ödenecek. Onaylıyor musun?", item.name, item.price), color = textSecondary) },
            containerColor = inkSheet,
        )
    }
}

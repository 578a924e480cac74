/*
 * Renders a screen that lists users drawn from the social view model's friends flow, each with an
 * avatar, name and a button to lift the block. The collected list drives everything: an empty list
 * shows a placeholder, and a non-empty one shows grouped rows. Each button hands its entry and a
 * shared remembered state holder to unblockFriend. The Scaffold sits inside a blurred backdrop
 * with a transparent container, and its top bar navigates back.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurBackdrop
import com.belrator.blurroom.presentation.components.BlurSnackbarHost
import com.belrator.blurroom.presentation.components.BlurTopBar
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.components.GlassGroup
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.GroupDivider
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary

@Composable
fun BlockedUsersScreen(
    controller: NavController,
    socialVm: SocialVM = viewModel()
) {
    // Until the flow first emits, the initial empty list is used, so the placeholder shows briefly
    // before any rows appear.
    val friendsState = socialVm.friendsFlow().collectAsState(initial = emptyList())
    // Starts as null and is remembered, so the same holder survives recomposition. Every row's
    // button passes this one instance to unblockFriend, so all rows share it.
    val unblockState = remember { mutableStateOf<UiState.Loading<Boolean>?>(null) }
    // Remembered so the snackbar host below keeps one state object across recompositions instead
    // of getting a new one each time.
    val snackbarHostState = remember { SnackbarHostState() }

    // Re-read from the state on every access
    val blocked by friendsState

    // The backdrop wraps the whole Scaffold, and the transparent containerColor lets it show
    // through behind the content.
    BlurBackdrop {
        Scaffold(
            topBar = {
                Box(Modifier.statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                    // The enclosing Box adds status bar padding so the bar is not drawn under the
                    // system status bar. Back calls navigateUp on the passed controller.
                    BlurTopBar(
                        title = L("Engellenen kullanıcılar"),
                        onBack = { controller.navigateUp() }
                    )
                }
            },
            snackbarHost = { BlurSnackbarHost(snackbarHostState) },
            containerColor = Color.Transparent
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The two strings are passed to L separately and joined with +, so the space at
                // the end of the first keeps the sentences apart.
                Text(
                    text = L("Engellediğin kişiler sana mesaj atamaz, seni arayamaz, dürtemez ve aramada bulamaz. ")
                        + L("Engeli kaldırdığında bunları tekrar yapabilirler; haberleri olmaz."),
                    color = textSecondary,
                    fontSize = 13.sp,
                    lineHeight = 19.sp
                )
                // Checked on each recomposition against the latest emitted list, so the screen
                // switches between placeholder and rows as the flow changes.
                if (blocked.isEmpty()) {
                    EmptyState(
                        icon = Icons.Default.Block,
                        title = L("Engellediğin kimse yok"),
                        message = L("Bir kişiyi profilinden ya da odadaki menüden engelleyebilirsin.")
                    )
                } else {
                    GlassGroup {
                        blocked.forEachIndexed { index, friend ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The avatar gets both the username and the id, at 44 dp.
                                UserAvatar(friend.friendUsername, friend.friendId, size = 44.dp)
                                Spacer(Modifier.width(12.dp))
                                // weight(1f) makes the name take the leftover width, which pushes
                                // the button to the row's end.
                                Text(
                                    friend.friendUsername,
                                    color = textPrimary,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.weight(1f)
                                )
                                // The click lambda captures this row's entry, so each button acts
                                // on its own user.
                                GlassPillButton(
                                    text = L("Engeli kaldır"),
                                    onClick = { unblockFriend(friend, unblockState) },
                                    height = 36.dp
                                )
                            }
                            // Dividers go only between rows. With 3 entries, lastIndex is 2, so
                            // dividers follow indices 0 and 1 and none follows the last.
                            if (index < blocked.lastIndex) GroupDivider()
                        }
                    }
                }
            }
        }
    }
}

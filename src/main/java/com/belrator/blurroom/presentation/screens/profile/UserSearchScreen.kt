/*
 * Renders a user search screen whose state comes entirely from UserSearchViewModel flows, with
 * user input and friend requests sent back to it. Typed text goes to onSearchQueryChange, and the
 * returned query, results, loading flag, friend ids and sent-request ids decide which of five
 * views fills the area below the field. Each result row is a card that picks its action from the
 * two id sets, so a "sent" chip only appears after the view model adds that uid to sentRequestIds.
 * One-shot messages arrive through snackbarMessage, which the screen clears before showing them.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.components.GlassCard
import com.belrator.blurroom.presentation.components.GlassSearchField
import com.belrator.blurroom.presentation.components.PremiumBadge
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.SectionLabel
import com.belrator.blurroom.presentation.components.StatusChip
import com.belrator.blurroom.presentation.components.UserAvatar
import com.belrator.blurroom.presentation.components.VerifiedBadge
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.mint
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * The view model defaults to one resolved by Koin, so callers normally pass only the
 * NavController; tests or previews can pass their own instance.
 */
@Composable
fun UserSearchScreen(
    navController: NavController,
    viewModel: UserSearchViewModel = koinViewModel()
) {
    // Each collectAsState read makes this composable recompose whenever that flow emits, so every
    // branch below always reflects the latest view model values.
    val searchQuery by viewModel.searchQuery.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val sentRequestIds by viewModel.sentRequestIds.collectAsState()
    val friendIds by viewModel.friendIds.collectAsState()
    val snackbarMessage by viewModel.snackbarMessage.collectAsState()

    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Consume the message right away so it is shown only once
    LaunchedEffect(snackbarMessage) {
        snackbarMessage?.let { message ->
            viewModel.clearSnackbar()
            // If clearSnackbar sets the message to null, the effect's key changes and its own
            // coroutine is cancelled; launching in the remembered scope keeps showSnackbar running
            // until the snackbar is dismissed.
            scope.launch { snackbarHostState.showSnackbar(message) }
        }
    }

    // Back navigation just pops the stack, so any query or results live only as long as the view
    // model does.
    BlurScreen(
        title = L("Arkadaş bul"),
        onBack = { navController.popBackStack() },
        snackbarHostState = snackbarHostState
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .imePadding()
                .padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(8.dp))

            // The field is fully controlled: it shows searchQuery from the view model, so typed
            // text appears only after onSearchQueryChange updates that flow.
            GlassSearchField(
                value = searchQuery,
                onValueChange = { viewModel.onSearchQueryChange(it) },
                placeholder = L("Kullanıcı adı ile ara")
            )

            Spacer(Modifier.height(16.dp))

            // Branch order matters because the cases overlap: loading wins over everything, then a
            // too-short query, then an empty query, then empty results. For example, "a" shows the
            // minimum-length hint, "" shows the search prompt, and "ab" with no matches and no
            // load in progress shows the no-results state.
            when {
                isLoading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = accent)
                    }
                }

                // A one-character query lands here and never reaches the results list, even if
                // searchResults still holds entries from an earlier query.
                searchQuery.isNotEmpty() && searchQuery.length < 2 -> {
                    Text(
                        text = L("En az 2 karakter gir"),
                        color = textSecondary,
                        modifier = Modifier.padding(4.dp)
                    )
                }

                searchQuery.isEmpty() -> {
                    EmptyState(
                        icon = Icons.Default.PersonSearch,
                        title = L("Arkadaş bul"),
                        message = L("Kullanıcı adını yazarak ara. Aramada görünmeyi kapatanlar listede çıkmaz.")
                    )
                }

                // Reached only for queries of two or more characters that are not loading, so an
                // empty list here means the search finished with no match.
                searchResults.isEmpty() -> {
                    EmptyState(
                        icon = Icons.Default.SearchOff,
                        title = L("Sonuç yok"),
                        message = L("\"{0}\" ile eşleşen kullanıcı bulunamadı.", searchQuery)
                    )
                }

                else -> {
                    // The label's trailing text shows the result count, taken from the same list
                    // the LazyColumn renders.
                    SectionLabel(title = L("Sonuçlar")) {
                        Text(
                            L("{0} kullanıcı", searchResults.size),
                            color = textTertiary,
                            fontSize = 13.sp
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    LazyColumn(
                        contentPadding = PaddingValues(bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Using uid as the key keeps each row's identity stable when results
                        // change; uids must be unique in the list, since LazyColumn rejects
                        // duplicate keys.
                        items(searchResults, key = { it.uid }) { user ->
                            val isAlreadyFriend = user.uid in friendIds
                            val isRequestSent = user.uid in sentRequestIds
                            // Membership is re-checked on every recomposition, so a card switches
                            // from button to chip as soon as friendIds or sentRequestIds emit a
                            // set that contains this uid.
                            UserSearchResultCard(
                                user = user,
                                isFriend = isAlreadyFriend,
                                isRequestSent = isRequestSent,
                                onSendRequest = { viewModel.sendFriendRequest(user) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A stateless row: all status comes from the two booleans, and the only event it emits is
 * onSendRequest.
 */
@Composable
private fun UserSearchResultCard(
    user: User,
    isFriend: Boolean,
    isRequestSent: Boolean,
    onSendRequest: () -> Unit
) {
    GlassCard(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The uid is passed as the seed, so a user keeps the same avatar look even if two
            // users share a username.
            UserAvatar(username = user.username, userId = user.uid, size = 48.dp, isOnline = user.isOnline)

            Spacer(Modifier.width(12.dp))

            // weight(1f) gives the name column all the leftover width, which pushes the status
            // chip or button to the row's end edge.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = user.username,
                        color = textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Badges are optional and independent; a user with both shows the verified
                    // badge before the premium one.
                    if (user.phoneVerified) {
                        Spacer(Modifier.width(3.dp))
                        VerifiedBadge(size = 17.dp)
                    }
                    if (user.isPremium) {
                        Spacer(Modifier.width(4.dp))
                        PremiumBadge(size = 16.dp)
                    }
                }
                // Text and color both follow isOnline, pairing mint with the online label and the
                // tertiary color with the offline one.
                Text(
                    text = if (user.isOnline) L("Çevrimiçi") else L("Çevrimdışı"),
                    color = if (user.isOnline) mint else textTertiary,
                    fontSize = 12.sp
                )
            }

            when {
                // Friend status is checked first, so a user whose uid is in both sets shows the
                // friend chip, not the sent chip.
                isFriend -> StatusChip(text = L("Arkadaş"), color = mint) {
                    Icon(Icons.Default.Check, contentDescription = null)
                }
                isRequestSent -> StatusChip(text = L("Gönderildi"), color = textSecondary) {
                    Icon(Icons.Default.Schedule, contentDescription = null)
                }
                else -> PrimaryPillButton(
                    text = L("Ekle"),
                    onClick = onSendRequest,
                    modifier = Modifier.height(40.dp),
                    icon = {
                        Icon(Icons.Default.PersonAdd, contentDescription = null)
                    }
                )
            }
        }
    }
}

/*
 * Backs a user search screen: the typed query is trimmed, debounced and deduplicated, and each
 * query of at least two characters runs a username search whose results, minus the signed-in user,
 * fill searchResults while isLoading is set. Alongside, sent friend requests and friends are
 * collected into id sets the screen can use to mark users, and sendFriendRequest adds to the sent
 * set on success. Search failures and request outcomes are exposed through snackbarMessage until
 * clearSnackbar resets it.
 */
package com.belrator.blurroom.presentation.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.data.model.User
import com.belrator.blurroom.data.repository.MessageRepository
import com.belrator.blurroom.data.repository.UserRepository

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class UserSearchViewModel(
    private val userRepository: UserRepository,
    private val messageRepository: MessageRepository
) : ViewModel() {

    private val auth = Firebase.auth
    /**
     * Read once at construction, so a later sign-in does not change the id passed to the
     * repository calls.
     */
    val currentUserId = auth.currentUser?.uid ?: ""
    /**
     * Starts from the auth display name or a fixed fallback; sendFriendRequest sends whatever
     * value is current when it is called, which may still be this one if loadCurrentUsername has
     * not finished.
     */
    private var currentUsername: String = auth.currentUser?.displayName ?: "Anonim"

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<User>>(emptyList())
    val searchResults: StateFlow<List<User>> = _searchResults.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _sentRequestIds = MutableStateFlow<Set<String>>(emptySet())
    val sentRequestIds: StateFlow<Set<String>> = _sentRequestIds.asStateFlow()

    private val _friendIds = MutableStateFlow<Set<String>>(emptySet())
    val friendIds: StateFlow<Set<String>> = _friendIds.asStateFlow()

    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()

    /**
     * Each loader launches its own coroutine in viewModelScope, so they run concurrently and stop
     * when the ViewModel is cleared.
     */
    init {
        loadCurrentUsername()
        loadSentRequests()
        loadFriends()
        observeSearchQuery()
    }

    private fun loadCurrentUsername() {
        viewModelScope.launch {
            userRepository.getUserByIdSuspend(currentUserId)?.let { user ->
                currentUsername = user.username.ifBlank { currentUsername }
            }
        }
    }

    private fun loadSentRequests() {
        viewModelScope.launch {
            messageRepository.getSentFriendRequests(currentUserId).collect { requests ->
                _sentRequestIds.value = requests.map { it.friendId }.toSet()
            }
        }
    }

    private fun loadFriends() {
        viewModelScope.launch {
            messageRepository.getFriends(currentUserId).collect { friends ->
                _friendIds.value = friends.map { it.friendId }.toSet()
            }
        }
    }

    private fun observeSearchQuery() {
        viewModelScope.launch {
            _searchQuery
                .map { it.trim() }
                .debounce(350)
                .distinctUntilChanged()
                .collectLatest { query ->
                    if (query.length < 2) {
                        _searchResults.value = emptyList()
                        _isLoading.value = false
                        return@collectLatest
                    }

                    _isLoading.value = true
                    try {
                        val results = userRepository.searchUsersByUsername(query)
                        _searchResults.value = results.filter { it.uid != currentUserId }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        _searchResults.value = emptyList()
                        _snackbarMessage.value =
                            "Arama yapılamadı: ${e.message ?: "bağlantını kontrol et"}"
                    } finally {
                        // Runs even when the search is cancelled; the newer query sets the flag
                        // again if it searches.
                        _isLoading.value = false
                    }
                }
        }
    }

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    fun sendFriendRequest(toUser: User) {
        viewModelScope.launch {
            val (success, message) = messageRepository.sendFriendRequest(
                currentUserId,
                currentUsername,
                toUser.uid,
                toUser.username
            )
            _snackbarMessage.value = message
            if (success) {
                // Adds the id locally so the UI updates at once; the next emission from the
                // sent-requests stream replaces the set.
                _sentRequestIds.value += toUser.uid
            }
        }
    }

    fun clearSnackbar() {
        _snackbarMessage.value = null
    }
}

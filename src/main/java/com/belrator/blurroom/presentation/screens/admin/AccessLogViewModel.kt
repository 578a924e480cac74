/*
 * Holds the state of one access-log fetch for the UI. load() sets a loading state, asks the
 * repository on viewModelScope, then replaces the state with either a report or an error message.
 * reset() returns to the empty state.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrator.blurroom.shared.admin.AccessLogRepository
import com.belrator.blurroom.shared.admin.AccessReport

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AccessLogViewModel(private val repository: AccessLogRepository) : ViewModel() {
  private val _state: MutableStateFlow<UiState> = MutableStateFlow(UiState())
  val state: StateFlow<UiState> = _state.asStateFlow()

  fun load(uid: String, reason: String) {
    // A call made while a fetch is running does nothing, so only one request starts.
    if (_state.value.loading) return
    _state.value = UiState(loading = true)
    viewModelScope.launch {
      val result = repository.load(uid, reason)
      // fold yields either a report or an error, never both; a failure without a message gets a
      // fixed fallback text.
      _state.value = result.fold(
        onSuccess = { report -> UiState(report = report) },
        onFailure = { e -> UiState(error = e.message ?: "Kayıtlar alınamadı") }
      )
    }
  }

  fun reset() {
    _state.value = UiState()
  }

  data class UiState(
    val loading: Boolean = false,
    val report: AccessReport? = null,
    val error: String? = null
  )
}

package com.belrator.blurroom.presentation.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrator.blurroom.shared.chat.ChatMediaRepository
import com.belrator.blurroom.shared.moderation.Appeal
import com.belrator.blurroom.shared.moderation.ModerationMetrics
import com.belrator.blurroom.shared.moderation.ModerationRepository
import com.belrator.blurroom.shared.moderation.ReportCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Şikâyetler sekmesi: vakalar (sayfalı), kararlar, itirazlar, kanıt medyası ve aylık ölçümler. */
class AdminReportsViewModel(
    private val moderation: ModerationRepository,
    private val media: ChatMediaRepository,
) : ViewModel() {

    data class UiState(
        val cases: List<ReportCase> = emptyList(),
        val appeals: List<Appeal> = emptyList(),
        val metrics: ModerationMetrics? = null,
        val loading: Boolean = false,
        val endReached: Boolean = false,
        val error: String? = null,
        val notice: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private var pageJob: Job? = null

    init {
        refresh()
    }

    /** İlk sayfayı, itirazları ve ölçümleri yeniden yükler. */
    fun refresh() {
        _state.update { it.copy(cases = emptyList(), endReached = false, error = null, notice = null) }
        loadPage(null)
        viewModelScope.launch {
            moderation.pendingAppeals().onSuccess { list -> _state.update { it.copy(appeals = list) } }
                .onFailure { e -> _state.update { it.copy(error = e.message ?: "İtirazlar alınamadı") } }
            moderation.metrics().onSuccess { m -> _state.update { it.copy(metrics = m) } }
                .onFailure { e -> _state.update { it.copy(error = e.message ?: "Ölçümler alınamadı") } }
        }
    }

    /** Son vakadan önceki sayfayı ekler. */
    fun loadMore() {
        val s = _state.value
        if (s.loading || s.endReached) return
        loadPage(s.cases.lastOrNull()?.createdAt)
    }

    private fun loadPage(before: Long?) {
        _state.update { it.copy(loading = true) }
        pageJob?.cancel()
        pageJob = viewModelScope.launch {
            moderation.reportCases(before, PAGE)
                .onSuccess { page ->
                    _state.update { it.copy(cases = it.cases + page, endReached = page.size < PAGE, loading = false) }
                }
                .onFailure { e -> _state.update { it.copy(error = e.message ?: "Şikâyetler alınamadı", loading = false) } }
        }
    }

    fun resolve(id: String, verdict: String) {
        val case = _state.value.cases.firstOrNull { it.id == id } ?: return
        setResolved(case, !case.resolved, verdict)
    }

    fun setResolved(case: ReportCase, resolved: Boolean, verdict: String) {
        viewModelScope.launch {
            moderation.resolveCase(case.id, resolved, verdict)
                .onSuccess {
                    _state.update { s ->
                        s.copy(cases = s.cases.map { if (it.id == case.id) it.copy(resolved = resolved, verdict = verdict) else it })
                    }
                }
                .onFailure { e -> _state.update { it.copy(error = e.message ?: "Kaydedilemedi") } }
        }
    }

    fun decideAppeal(id: String, accept: Boolean, note: String) {
        viewModelScope.launch {
            moderation.resolveAppeal(id, accept, note)
                .onSuccess { msg ->
                    _state.update { s -> s.copy(appeals = s.appeals.filter { it.id != id }, notice = msg.ifBlank { null }) }
                }
                .onFailure { e -> _state.update { it.copy(error = e.message ?: "İtiraz kaydedilemedi") } }
        }
    }

    fun resolveAppeal(appeal: Appeal, upheld: Boolean, note: String) = decideAppeal(appeal.id, upheld, note)

    /** Kanıttaki foto/ses mesajının URL'ini alır ve [onUrl] ile açar. */
    fun openMedia(messageId: String, onUrl: (String) -> Unit) {
        viewModelScope.launch {
            media.adminMediaUrl(messageId)
                .onSuccess(onUrl)
                .onFailure { e -> _state.update { it.copy(error = e.message ?: "Medya açılamadı") } }
        }
    }

    private companion object {
        const val PAGE = 30
    }
}

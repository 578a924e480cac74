package com.belrator.blurroom.presentation.screens.messages

/**
 * `MessagesViewModel.refresh` içindeki boole tersleme lambda'sının
 * çıkarılmış hali.
 */
internal object RefreshToggle {
    /**
     * Returns the negation of current and never suspends.
     */
    suspend fun toggle(current: Boolean): Boolean = !current
}

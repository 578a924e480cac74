/*
 * Shows the action's message in the snackbar, ignoring its success flag, then reruns the current
 * user search.
 */
package com.belrator.blurroom.presentation.screens.admin

private suspend fun AdminViewModel.runAdminAction(block: suspend () -> Pair<Boolean, String>) {
    _snackbar.value = block().second
    searchUsers(userSearchQuery)
}

/*
 * Collects the ghost stream chosen by isSuper into ghost state, suspending while collection runs.
 */
package com.belrator.blurroom.presentation.screens.admin

private suspend fun AdminViewModel.loadGhosts(isSuper: Boolean) {
    adminRepository.observeGhosts(isSuper).collect(GhostsCollector(this))
}

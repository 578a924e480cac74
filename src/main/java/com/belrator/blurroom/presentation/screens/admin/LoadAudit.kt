/*
 * Collects the audit stream into audit state through AuditCollector, suspending while collection
 * runs.
 */
package com.belrator.blurroom.presentation.screens.admin

private suspend fun AdminViewModel.loadAudit() {
    adminRepository.observeAudit().collect(AuditCollector(this))
}

/*
 * Turns a report case into a no-argument callback that passes the case's reportedId to onActions.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.moderation.ReportCase

internal class ReportActionsAction(
    private val onActions: (String) -> Unit,
    private val case: ReportCase,
) : () -> Unit {
    override fun invoke() = onActions(case.reportedId)
}

/*
 * Toggles a case's resolution: setResolved gets the opposite of case.resolved, so an open case
 * becomes resolved with the given verdict.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.moderation.ReportCase

internal class ReportResolveAction(
    private val viewModel: AdminReportsViewModel,
    private val case: ReportCase,
) : (String) -> Unit {
    override fun invoke(verdict: String) =
        viewModel.setResolved(
            case,
            !case.resolved,
            verdict,
        )
}

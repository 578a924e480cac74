/*
 * Binds one appeal to resolveAppeal, so a card only needs to report the upheld flag and the note.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.shared.moderation.Appeal

internal class AppealResolveAction(
    private val viewModel: AdminReportsViewModel,
    private val appeal: Appeal,
) : (Boolean, String) -> Unit {
    override fun invoke(
        upheld: Boolean,
        note: String,
    ) = viewModel.resolveAppeal(appeal, upheld, note)
}

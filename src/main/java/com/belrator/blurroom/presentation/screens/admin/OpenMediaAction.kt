/*
 * Lets a card open media by id: it passes the view model the id together with an OpenUriAction to
 * use as the URI-opening callback.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.platform.UriHandler

internal class OpenMediaAction(
    private val viewModel: AdminReportsViewModel,
    private val scope: LazyItemScope,
    private val handler: UriHandler,
) : (String) -> Unit {
    /**
     * A new OpenUriAction is built on every call.
     */
    override fun invoke(id: String) =
        viewModel.openMedia(id, OpenUriAction(scope, handler))
}

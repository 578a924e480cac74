/*
 * Opens a URI with the Compose UriHandler, and runCatching discards any exception, so a failed
 * open is silently ignored.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.platform.UriHandler

internal class OpenUriAction(
    private val scope: LazyItemScope,
    private val handler: UriHandler,
) : (String) -> Unit {
    override fun invoke(url: String) {
        runCatching { handler.openUri(url) }
    }
}

/*
 * Adapts a per-message contentType function to the index-based form by reading items[index] on
 * each call.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Message

internal fun itemContentType(
    contentType: (Message) -> Any?,
    items: List<Message>,
): (Int) -> Any? = { index -> contentType(items[index]) }

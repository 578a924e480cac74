/*
 * Turns a per-message key function into an index-based one that reads items[index].
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.data.model.Message

internal fun itemKey(
    key: (Message) -> String,
    items: List<Message>,
): (Int) -> String = { index -> key(items[index]) }

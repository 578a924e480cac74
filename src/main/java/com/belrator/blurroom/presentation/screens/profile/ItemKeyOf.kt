package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend

/**
 * Lazy-list key derived from the friend at the given index of the underlying friend list.
 */
private fun itemKeyOf(key: (Friend) -> Any, items: List<Friend>): (Int) -> Any = { index ->
    key(items[index])
}

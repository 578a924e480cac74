/*
 * Resolves an index to the key that the key function computes for the friend at that position.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend

private class AllFriendsSheetItemKey(
    private val key: (Friend) -> Any?,
    private val items: List<Friend>,
) : kotlin.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

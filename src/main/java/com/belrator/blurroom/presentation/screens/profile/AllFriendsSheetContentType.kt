/*
 * Maps a list index to the content type of the friend at that index; out-of-range indices throw.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend

private class AllFriendsSheetContentType(
    private val contentType: (Friend) -> Any?,
    private val items: List<Friend>,
) : kotlin.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * A function of a Friend that ignores its argument and always returns null.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend

private object AllFriendsSheetNullKey : kotlin.Function1<Friend, Nothing?> {
    override fun invoke(value: Friend): Nothing? = null
}

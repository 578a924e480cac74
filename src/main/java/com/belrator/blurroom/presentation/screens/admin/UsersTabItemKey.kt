/*
 * Turns a per-user key function into an index-based one by applying key to items[index]. An
 * out-of-range index throws.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

class UsersTabItemKey(
    private val key: (User) -> Any,
    private val items: List<User>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

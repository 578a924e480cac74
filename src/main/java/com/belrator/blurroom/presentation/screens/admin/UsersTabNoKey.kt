/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.belrator.blurroom.presentation.screens.admin

object UsersTabNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}

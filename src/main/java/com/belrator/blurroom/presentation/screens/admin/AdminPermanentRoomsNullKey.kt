/*
 * A stateless function object that returns null for every item.
 */
package com.belrator.blurroom.presentation.screens.admin

private object AdminPermanentRoomsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

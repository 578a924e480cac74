/*
 * Index-to-item adapter for keys, and the key function must return a non-null value.
 */
package com.belrator.blurroom.presentation.screens.avatars

class GiftFriendItemKey(
    private val key: (Any?) -> Any,
    private val items: kotlin.collections.List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

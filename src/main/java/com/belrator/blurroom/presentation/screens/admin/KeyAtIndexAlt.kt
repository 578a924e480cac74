/*
 * Maps an index to the key that key returns for items at that index.
 */
package com.belrator.blurroom.presentation.screens.admin

internal class KeyAtIndexAlt<T>(private final val key: Function1<T, Any?>, private final val items: List<T>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return key.invoke(items.get(index))
  }
}

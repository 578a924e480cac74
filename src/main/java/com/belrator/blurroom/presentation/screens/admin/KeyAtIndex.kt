package com.belrator.blurroom.presentation.screens.admin

/** Resolves the key of the item at a lazy list index. */
internal class KeyAtIndex(private final val key: Function1<Any?, Any?>, private final val items: List<Any?>) : Function1<Int, Any?> {
  /**
   * Index must be within items, or List.get throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? {
    return key.invoke(items.get(index))
  }
}

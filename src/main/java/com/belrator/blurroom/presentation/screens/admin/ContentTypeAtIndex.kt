package com.belrator.blurroom.presentation.screens.admin

/** Resolves the content type of the item at a lazy list index. */
internal class ContentTypeAtIndex(private final val contentType: Function1<Any?, Any?>, private final val items: List<Any?>) : Function1<Int, Any?> {
  /**
   * Index must be within items, or List.get throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? {
    return contentType.invoke(items.get(index))
  }
}

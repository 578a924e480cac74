/*
 * Maps an index to contentType of items at that index; out-of-range indexes throw.
 */
package com.belrator.blurroom.presentation.screens.admin

internal class ContentTypeAtIndexAlt<T>(private final val contentType: Function1<T, Any?>, private final val items: List<T>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType.invoke(items.get(index))
  }
}

/*
 * Key function that ignores its item and always returns null.
 */
package com.belrator.blurroom.presentation.screens.admin

internal object NullKey : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}

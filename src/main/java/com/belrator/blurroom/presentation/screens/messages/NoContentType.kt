/*
 * Ignores its argument and always returns null as the content type.
 */
package com.belrator.blurroom.presentation.screens.messages

internal fun noContentType(item: Any?): Nothing? = null

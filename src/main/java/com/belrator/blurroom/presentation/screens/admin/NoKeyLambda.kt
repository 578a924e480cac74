/*
 * Shared singleton key function that ignores its item and always returns null.
 */
package com.belrator.blurroom.presentation.screens.admin

internal object NoKeyLambda : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }

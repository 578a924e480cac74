/*
 * Key function that ignores its item and always yields a null key.
 */
package com.belrator.blurroom.presentation.screens.admin

private object AdminNullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

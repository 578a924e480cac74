/*
 * Returns null for every item, so all items share one content type.
 */
package com.belrator.blurroom.presentation.screens.admin

object PricesTabDefaultContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? =
        null
}

/*
 * Derives a larger avatar image address, e.g. "a_256.png" becomes "a_512.png".
 */
package com.belrator.blurroom.presentation.components

object AvatarImageUrls {
    /** "_256.png" ile biten adresi "_512.png" sürümüne çevirir; diğer adresler aynen döner. */
    fun full(url: String): String =
        if (url.endsWith("_256.png")) url.removeSuffix("_256.png") + "_512.png" else url
}

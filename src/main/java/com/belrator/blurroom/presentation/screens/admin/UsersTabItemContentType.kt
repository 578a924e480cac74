/*
 * Turns a content-type function on users into one on list indexes, for lazy-list lookups.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

/** Listedeki indeksi, o indeksteki kullanıcının içerik tipine eşler. */
class UsersTabItemContentType(val ct: (User) -> Any?, val items: List<User>) : (Int) -> Any? {
    /**
     * An idx outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(idx: Int): Any? = ct(items[idx])
}

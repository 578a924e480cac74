/*
 * Status comes from whether user.uid is in permModIds, not from a field on User. A uid already in
 * the set therefore sends false.
 */
package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.User

/** Kullanıcının kalıcı moderatörlüğünü aç/kapat. */
internal class UserPermModToggleClick(
    private val onTogglePermMod: (User, Boolean) -> Unit,
    private val user: User,
    private val permModIds: Set<String>
) : Function0<Unit> {
    override fun invoke() {
        onTogglePermMod(user, !permModIds.contains(user.uid))
    }
}

/*
 * Passes me straight to AvatarDirectory.request and does nothing else.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.presentation.components.AvatarDirectory

internal fun requestAvatar(me: String) {
    AvatarDirectory.request(me)
}

/*
 * A click handler that passes the name of its fixed collection to onPick, reading it each time it
 * runs.
 */
package com.belrator.blurroom.presentation.screens.avatars

import com.belrator.blurroom.data.model.AvatarCollection

/** `{ onPick(c.name) }` */
internal class CollectionPickAction(
    private val onPick: (String) -> Unit,
    private val c: AvatarCollection,
) : () -> Unit {
    override fun invoke() {
        onPick(c.name)
    }
}

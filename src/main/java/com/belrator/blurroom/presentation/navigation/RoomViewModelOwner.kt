/*
 * Gives ViewModels a ViewModelStore of their own, kept apart from other owners' stores; open so a
 * subclass can add a factory.
 */
package com.belrator.blurroom.presentation.navigation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** Odaya özel ViewModel'lerin yaşam döngüsü. */
internal open class RoomViewModelOwner : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
}

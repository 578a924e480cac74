/*
 * Keeps the base class's separate ViewModelStore but reuses the parent owner's default ViewModel
 * factory and creation extras.
 */
package com.belrator.blurroom.presentation.navigation

import androidx.lifecycle.HasDefaultViewModelProviderFactory

/** Üst owner'ın factory/extras'ını devralan owner. */
internal class RoomViewModelOwnerWithFactory(parent: HasDefaultViewModelProviderFactory) :
    RoomViewModelOwner(), HasDefaultViewModelProviderFactory {
    /**
     * Both values are read once, when this owner is constructed, not on each access.
     */
    override val defaultViewModelProviderFactory = parent.defaultViewModelProviderFactory
    override val defaultViewModelCreationExtras = parent.defaultViewModelCreationExtras
}

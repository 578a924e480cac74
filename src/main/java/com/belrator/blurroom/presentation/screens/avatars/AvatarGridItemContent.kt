/*
 * Renders one cell of the avatar grid. It looks up the item at the given index, reads username and
 * stars from the screen state and uid from the view model, and emits an AvatarCard. Compose change
 * flags for the lazy scope and the index decide whether the cell body runs or the earlier output
 * is kept. The click handler sits in the composer's remembered slot and is rebuilt only when the
 * item instance changes. Every group opened here is closed in the same order on each path.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.belrator.blurroom.data.model.AvatarItem

/** Stability flags the Compose compiler stores on [AvatarItem]; passed on as AvatarCard's change flags. */
private val avatarItemStable: Int by lazy {
    // Read once, on first access, by reflection on a static field, which is why getInt takes null
    // as its receiver; if the field is absent, the lazy initializer throws.
    AvatarItem::class.java.getField("\$stable").getInt(null)
}

/**
 * The `itemContent` body of the avatar grid: per item it emits one [AvatarCard] with the current
 * username, the view model's uid and the star count, plus a remembered [SelectAvatarAction] click
 * handler that selects the item.
 */
class AvatarGridItemContent(
    private val items: List<AvatarItem>,
    private val viewModel: AvatarMarketViewModel,
    private val state: State<AvatarMarketState>,
    private val selected: MutableState<AvatarItem?>,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // dirty starts from the caller's flags, and the checks below fill in scope and index only
        // where the caller left their bits at zero, meaning unknown.
        var dirty = changed
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // With changed = 0 and both inputs unchanged, dirty becomes 2 or 16 = 18, which masks to
        // 18, not 146, so the body runs; skipping also needs 128 from the caller, and the value-1
        // bit forces a run.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1117249557, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
            }
            // index comes from the grid and must lie within items.
            val avatarItem = items[index]
            composer.startReplaceGroup(-460410824)
            sourceInformation(composer, "CN(item)*160@7488L19,160@7417L91:AvatarMarketScreen.kt#kbbohq")
            val username = `AvatarMarketScreen$lambda$0`(state).username
            val uid = viewModel.uid
            val stars = `AvatarMarketScreen$lambda$0`(state).stars
            sourceInformationMarkerStart(composer, 1232076227, "CC(remember):AvatarMarketScreen.kt#9igjgp")
            val handleOnClick: () -> Unit
            // Only the item instance keys the handler. Empty means nothing has been remembered
            // yet, as on first composition, so a new SelectAvatarAction is stored; an unchanged
            // item reuses the same object across recompositions.
            val itemChanged = composer.changedInstance(avatarItem)
            var cached: Any? = composer.rememberedValue()
            if (itemChanged or (cached === androidx.compose.runtime.Composer.Companion.Empty)) {
                cached = SelectAvatarAction(avatarItem, selected)
                composer.updateRememberedValue(cached)
            }
            handleOnClick = cached as () -> Unit
            sourceInformationMarkerEnd(composer)
            AvatarCard(avatarItem, username, uid, stars, handleOnClick, composer, avatarItemStable)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves this cell's earlier output in place.
            composer.skipToGroupEnd()
        }
    }
}

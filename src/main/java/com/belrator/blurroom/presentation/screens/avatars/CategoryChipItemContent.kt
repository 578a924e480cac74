/*
 * Renders one category chip per index. The category string is both the caption and the value
 * compared with the state's category to set the selected flag, and goldSoft is the colour passed
 * for selection. Execution depends on the scope and index change flags, and the click handler
 * lives in a remembered slot keyed on the view model and the category. A click runs
 * CategoryAction, which sets that category on the view model.
 */
package com.belrator.blurroom.presentation.screens.avatars

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.belrator.blurroom.presentation.theme.goldSoft

/**
 * The `itemContent` body of the category chip row (`items(categories) { c -> … }`). Per category
 * it reads the current `s.category` for the `selected` flag and wires the click handler to
 * `vm.setCategory(c)` through a remembered [CategoryAction].
 */
class CategoryChipItemContent(
    private val items: List<String>,
    private val viewModel: AvatarMarketViewModel,
    private val state: State<AvatarMarketState>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Example: the caller passes 0 and the index has changed, so dirty gets 32 plus 2 or 4 for
        // the scope; the masked value cannot reach 146, so the body runs.
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index must lie within items.
            val c = items[index]
            composer.startReplaceGroup(-1854198885)
            sourceInformation(composer, "CN(c)*137@6174L28,137@6135L67:AvatarMarketScreen.kt#kbbohq")
            val isSelected = `AvatarMarketScreen$lambda$0`(state).category == c
            val selectedColor = goldSoft
            sourceInformationMarkerStart(composer, -752548319, "CC(remember):AvatarMarketScreen.kt#9igjgp")
            val onSelect: () -> Unit
            val invalid = composer.changedInstance(viewModel) or composer.changed(c)
            var cached: Any? = composer.rememberedValue()
            // Empty marks the first run, when no handler has been stored yet.
            if (invalid or (cached === androidx.compose.runtime.Composer.Companion.Empty)) {
                cached = CategoryAction(viewModel, c)
                composer.updateRememberedValue(cached)
            }
            onSelect = cached as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            Chip(c, isSelected, selectedColor, onSelect, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Leaves the chip drawn earlier unchanged.
            composer.skipToGroupEnd()
        }
    }
}

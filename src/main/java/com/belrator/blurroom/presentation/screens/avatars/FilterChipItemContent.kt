/*
 * Renders one filter chip. The item at the index is split into a key and a label, the chip is
 * marked selected when the screen state's filter equals the key, and the accent colour is used for
 * selection. Change flags for the lazy scope and the index gate the body, and the click handler is
 * kept in the composer's remembered slot. A click runs SetFilterAction, which applies the key to
 * the view model.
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

import com.belrator.blurroom.presentation.theme.accent

/**
 * The `itemContent` body of the filter chip row (`items(filters) { (key, label) -> … }`).
 * `label` is the chip caption; the chip is selected when the state's filter equals `key`, and a
 * click sets that filter on the view model.
 */
class FilterChipItemContent(
    private val items: List<Pair<String, String>>,
    private val viewModel: AvatarMarketViewModel,
    private val state: State<AvatarMarketState>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // The mask 6 holds the scope's state and 0x30 holds the index's; 2 or 16 mark same, 4 or
        // 32 mark different.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body is skipped only when the masked flags equal 146 and the force bit, value 1, is
        // clear.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val pair = items[index]
            composer.startReplaceGroup(-1046853362)
            sourceInformation(composer, "C*125@5437L28,125@5396L69:AvatarMarketScreen.kt#kbbohq")
            val key = pair.component1()
            val label = pair.component2()
            // The comparison uses ==, so an equal key string selects the chip even when it is a
            // different object.
            val isSelected = `AvatarMarketScreen$lambda$0`(state).filter == key
            val selectedColor = accent
            sourceInformationMarkerStart(composer, 381873804, "CC(remember):AvatarMarketScreen.kt#9igjgp")
            val onSelect: () -> Unit
            // Either a different view model instance or a changed key invalidates the cache and
            // yields a fresh SetFilterAction; otherwise the remembered one is reused.
            val invalid = composer.changedInstance(viewModel) or composer.changed(key)
            var cached: Any? = composer.rememberedValue()
            if (invalid or (cached === androidx.compose.runtime.Composer.Companion.Empty)) {
                cached = SetFilterAction(viewModel, key)
                composer.updateRememberedValue(cached)
            }
            onSelect = cached as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            Chip(label, isSelected, selectedColor, onSelect, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/*
 * Receives pixel heights and writes them as Dp into a shared state that the caller reads.
 */
package com.belrator.blurroom.presentation.screens.rooms

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import kotlinx.coroutines.flow.FlowCollector

private class SlotsHeightCollector(
    private val density: Density,
    private val slotsHeight: MutableState<Dp>,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        // A null value keeps the previous height. For example, 300 px at density 2 stores 150.dp.
        value?.let { slotsHeight.value = density.toDp(it) }
    }
}

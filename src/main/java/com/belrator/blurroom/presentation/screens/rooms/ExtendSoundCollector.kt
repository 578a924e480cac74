/*
 * Plays the extend sound once for every Unit the collected flow emits, so the value itself carries
 * no data.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.presentation.platform.SoundEffect

import kotlinx.coroutines.flow.FlowCollector

private class ExtendSoundCollector(
    private val extendSound: SoundEffect,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = extendSound.play()
}

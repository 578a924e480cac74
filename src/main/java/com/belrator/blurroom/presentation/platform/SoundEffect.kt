/*
 * Android SoundEffect: play simply runs the function given at construction.
 */
package com.belrator.blurroom.presentation.platform

class SoundEffect(private val impl: () -> Unit) {
    fun play() = impl()
}

/*
 * Android SoundEffect: play simply runs the function given at construction.
 */
package com.belrator.blurroom.presentation.platform

actual class SoundEffect(private val impl: () -> Unit) {
    actual fun play() = impl()
}

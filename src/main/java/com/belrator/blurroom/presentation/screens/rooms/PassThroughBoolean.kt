/*
 * Suspending identity function that returns the given Boolean unchanged.
 */
package com.belrator.blurroom.presentation.screens.rooms

private suspend fun passThroughBoolean(value: Boolean): Boolean = value

package com.belrator.blurroom.presentation.screens.admin

/**
 * Private at top level, so only code in this file can use it.
 */
private data class Kind(val key: String, val label: String, val hint: String)

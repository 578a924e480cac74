/*
 * Reports whether nullable text mentions gold in Turkish or English, ignoring case.
 */
package com.belrator.blurroom.presentation.screens.avatars

private fun String?.mentionsGold() = this != null && (contains("altın", ignoreCase = true) || contains("gold", ignoreCase = true))

package com.belrator.blurroom.presentation.screens.admin

/** Moderasyon menüsündeki işlem türleri (AdminActionSheet). */
internal data class Kind(val key: String, val label: String, val hint: String)

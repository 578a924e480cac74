package com.belrator.blurroom.presentation.screens.admin

/** Varsayılan içerik türü: her öğe için null döndürür. */
object NullItemKey : (Any?) -> Any? { override fun invoke(item: Any?) = null }

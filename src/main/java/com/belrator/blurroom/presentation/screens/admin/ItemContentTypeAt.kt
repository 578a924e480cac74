package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.AvatarItem

/** Verilen dizindeki öğenin içerik türünü döndürür. */
class ItemContentTypeAt(private val contentType: (AvatarItem) -> Any?, private val items: List<AvatarItem>) :
    (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }

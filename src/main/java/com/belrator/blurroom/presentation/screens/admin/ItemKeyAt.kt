package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.AvatarItem

/** Verilen dizindeki öğenin anahtarını döndürür. */
class ItemKeyAt(private val key: (AvatarItem) -> Any, private val items: List<AvatarItem>) :
    (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }

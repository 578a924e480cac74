/*
 * Turns a per-friend content-type function into a lookup by index over the given list, so each
 * index must be in range.
 */
package com.belrator.blurroom.presentation.screens.profile

import com.belrator.blurroom.data.model.Friend

private fun itemContentTypeOf(contentType: (Friend) -> Any?, items: List<Friend>): (Int) -> Any? =
    { index ->
        val item = items[index]
        contentType(item)
    }

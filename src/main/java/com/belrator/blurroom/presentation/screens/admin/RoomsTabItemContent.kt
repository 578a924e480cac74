/*
 * Builds one entry of the admin rooms lazy list. It takes the room at the given index and draws it
 * as a rounded card filled by RoomsTabCardContent, passing onEnter and confirmRoom through
 * unchanged.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belrator.blurroom.data.model.Room

class RoomsTabItemContent(
    private val items: List<Room>,
    private val onEnter: (Room) -> Unit,
    private val confirmRoom: MutableState<Room?>
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val room = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        ) {
            RoomsTabCardContent(onEnter, room, confirmRoom).invoke(this)
        }
    }
}

/*
 * Renders one lazy-list row: the device at the given index in items, drawn with DeviceCard. The
 * index must lie within items.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.belrator.blurroom.shared.admin.AccessDevice

internal class DeviceItem(private final val items: List<AccessDevice>) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val device: AccessDevice = items.get(index)
    DeviceCard(device)
  }
}

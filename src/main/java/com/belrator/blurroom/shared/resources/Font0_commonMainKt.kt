/*
 * Declares lazily created handles for five fonts, Inter medium, regular and semibold and Sora bold
 * and semibold, each tied to one .ttf file under the module's resource folder. A collector
 * registers them by bare name for the all-fonts map.
 */
package com.belrator.blurroom.shared.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * This private prefix names the same folder that Res prepends in readBytes and getUri, so all of
 * them resolve under one root.
 */
private const val MD: String = "composeResources/com.belrator.blurroom.shared.resources/"

@OptIn(InternalResourceApi::class)
internal val Res.font.inter_medium: FontResource by lazy {
      // Each handle is created on first access through its lazy delegate and then reused, so the
      // collector and direct callers share one instance.
      FontResource("font:inter_medium", setOf(
        ResourceItem(setOf(), "${MD}font/inter_medium.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.font.inter_regular: FontResource by lazy {
      FontResource("font:inter_regular", setOf(
        ResourceItem(setOf(), "${MD}font/inter_regular.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.font.inter_semibold: FontResource by lazy {
      FontResource("font:inter_semibold", setOf(
        ResourceItem(setOf(), "${MD}font/inter_semibold.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.font.sora_bold: FontResource by lazy {
      FontResource("font:sora_bold", setOf(
        ResourceItem(setOf(), "${MD}font/sora_bold.ttf", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.font.sora_semibold: FontResource by lazy {
      FontResource("font:sora_semibold", setOf(
        ResourceItem(setOf(), "${MD}font/sora_semibold.ttf", -1, -1),
      ))
    }

/**
 * Keys are the bare names, without the font: prefix that the handle ids carry; map.put replaces on
 * a duplicate key, so a repeated name keeps the last handle.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("inter_medium", Res.font.inter_medium)
  map.put("inter_regular", Res.font.inter_regular)
  map.put("inter_semibold", Res.font.inter_semibold)
  map.put("sora_bold", Res.font.sora_bold)
  map.put("sora_semibold", Res.font.sora_semibold)
}

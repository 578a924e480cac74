/*
 * Declares lazily created handles for the brand mark and the Google icon, each tied to one file
 * under the module's resource folder, plus a collector that registers both by bare name for the
 * all-drawables map.
 */
package com.belrator.blurroom.shared.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/com.belrator.blurroom.shared.resources/"

@OptIn(InternalResourceApi::class)
internal val Res.drawable.brand_mark: DrawableResource by lazy {
      // The id carries a drawable: prefix, but the collector key is the bare name; the empty
      // qualifier set gives one variant used for every configuration.
      DrawableResource("drawable:brand_mark", setOf(
        ResourceItem(setOf(), "${MD}drawable/brand_mark.png", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_google: DrawableResource by lazy {
      DrawableResource("drawable:ic_google", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_google.xml", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("brand_mark", Res.drawable.brand_mark)
  map.put("ic_google", Res.drawable.ic_google)
}

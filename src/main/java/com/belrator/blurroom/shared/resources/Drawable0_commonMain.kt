/*
 * Declares the common-source drawable resources as extension properties on Res.drawable, each
 * built lazily, and registers each one by name in a lookup map. Each resource has one ResourceItem
 * with no qualifiers, pointing to a file under the MD prefix, so every configuration resolves to
 * the same file. The collector reads the properties, so calling it builds all of them.
 */
@file:OptIn(InternalResourceApi::class)

package com.belrator.blurroom.shared.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix joined to each relative path below, so all drawable files resolve under one resource
 * directory.
 */
@ExperimentalResourceApi
private const val MD: String = "composeResources/com.belrator.blurroom.shared.resources/"

/**
 * Adds every drawable here to the caller's map, keyed by its plain name. An existing entry with
 * the same key is overwritten, because put replaces it.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Each key matches the property name and the id after the drawable: prefix. Lookup by string and
  // lookup by property therefore reach the same cached object.
  map.put("brand_mark", Res.drawable.brand_mark)
  map.put("ic_google", Res.drawable.ic_google)
  map.put("theme_beach_sunset", Res.drawable.theme_beach_sunset)
  map.put("theme_cafe", Res.drawable.theme_cafe)
  map.put("theme_campfire", Res.drawable.theme_campfire)
  map.put("theme_fireplace", Res.drawable.theme_fireplace)
  map.put("theme_library", Res.drawable.theme_library)
  map.put("theme_neon_city", Res.drawable.theme_neon_city)
  map.put("theme_new_year", Res.drawable.theme_new_year)
  map.put("theme_rainy_window", Res.drawable.theme_rainy_window)
  map.put("theme_sakura", Res.drawable.theme_sakura)
  map.put("theme_underwater", Res.drawable.theme_underwater)
  map.put("theme_winter_cabin", Res.drawable.theme_winter_cabin)
}

/**
 * Built on first access and cached by lazy. The empty qualifier set makes this single item the
 * variant used for every configuration.
 */
@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.brand_mark: DrawableResource by lazy {
      DrawableResource("drawable:brand_mark", setOf(
        ResourceItem(setOf(), "${MD}drawable/brand_mark.png", -1, -1),
      ))
    }

/**
 * Unlike the PNG brand mark and the WebP theme images, this icon points to an XML file.
 */
@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.ic_google: DrawableResource by lazy {
      DrawableResource("drawable:ic_google", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_google.xml", -1, -1),
      ))
    }

/**
 * The theme_ entries all follow this shape: one WebP file each, named after the property.
 */
@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_beach_sunset: DrawableResource by lazy {
      DrawableResource("drawable:theme_beach_sunset", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_beach_sunset.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_cafe: DrawableResource by lazy {
      DrawableResource("drawable:theme_cafe", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_cafe.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_campfire: DrawableResource by lazy {
      DrawableResource("drawable:theme_campfire", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_campfire.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_fireplace: DrawableResource by lazy {
      DrawableResource("drawable:theme_fireplace", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_fireplace.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_library: DrawableResource by lazy {
      DrawableResource("drawable:theme_library", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_library.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_neon_city: DrawableResource by lazy {
      DrawableResource("drawable:theme_neon_city", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_neon_city.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_new_year: DrawableResource by lazy {
      DrawableResource("drawable:theme_new_year", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_new_year.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_rainy_window: DrawableResource by lazy {
      DrawableResource("drawable:theme_rainy_window", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_rainy_window.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_sakura: DrawableResource by lazy {
      DrawableResource("drawable:theme_sakura", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_sakura.webp", -1, -1),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_underwater: DrawableResource by lazy {
      DrawableResource("drawable:theme_underwater", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_underwater.webp", -1, -1),
      ))
    }

/**
 * This is the last entry the collector registers. A new drawable needs both a property like this
 * and a matching put above, or lookup by name misses it.
 */
@OptIn(ExperimentalResourceApi::class)
internal val Res.drawable.theme_winter_cabin: DrawableResource by lazy {
      DrawableResource("drawable:theme_winter_cabin", setOf(
        ResourceItem(setOf(), "${MD}drawable/theme_winter_cabin.webp", -1, -1),
      ))
    }

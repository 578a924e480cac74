/*
 * Exposes every drawable and font of this module as read-only maps keyed by bare resource name, as
 * extension properties on Res. Each map is built once, on first read, by a lazy delegate that
 * fills a fresh mutable map through the collector functions declared next to the resource handles.
 * Nothing adds entries to the string, string-array and plural maps, so they stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package com.belrator.blurroom.shared.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * A plain lazy block synchronizes its first run, so concurrent first reads still build one map;
 * callers then see it only through the read-only Map type.
 */
private val allDrawableResourcesDelegate = lazy {
      mutableMapOf<String, DrawableResource>().apply {
        _collectCommonMainDrawable0Resources(this)
      }
    }

public val Res.allDrawableResources: Map<String, DrawableResource> by
    allDrawableResourcesDelegate

private val allStringResourcesDelegate = lazy {
      mutableMapOf<String, StringResource>().apply {
        
      }
    }

public val Res.allStringResources: Map<String, StringResource> by
    allStringResourcesDelegate

private val allStringArrayResourcesDelegate = lazy {
      mutableMapOf<String, StringArrayResource>().apply {
        
      }
    }

public val Res.allStringArrayResources: Map<String, StringArrayResource> by
    allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate = lazy {
      mutableMapOf<String, PluralStringResource>().apply {
        
      }
    }

public val Res.allPluralStringResources: Map<String, PluralStringResource> by
    allPluralStringResourcesDelegate

private val allFontResourcesDelegate = lazy {
      mutableMapOf<String, FontResource>().apply {
        _collectCommonMainFont0Resources(this)
      }
    }

public val Res.allFontResources: Map<String, FontResource> by
    allFontResourcesDelegate

/*
 * Gives this module's resources a single entry point. The empty nested objects serve as receivers
 * for the drawable, font, string, array and plural accessors in this package, and two helpers
 * reach raw files by a path relative to the module's resource folder.
 */
@file:OptIn(InternalResourceApi::class)

package com.belrator.blurroom.shared.resources

import java.net.URISyntaxException
import kotlin.jvm.Throws
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  public object drawable

  public object font

  public object string

  public object array

  public object plurals

  /**
   * The path is joined after the folder prefix as is, so drawable/brand_mark.png reaches the same
   * file as Res.drawable.brand_mark.
   */
  @OptIn(ExperimentalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.belrator.blurroom.shared.resources/" + path)

  /**
   * May throw URISyntaxException when the joined path does not form a valid URI.
   */
  @OptIn(ExperimentalResourceApi::class)
  @Throws(URISyntaxException::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/com.belrator.blurroom.shared.resources/" + path)
}

/*
 * Carries one image both as an ImageBitmap and as a Base64-encoded PNG string.
 */
package com.belrator.blurroom.presentation.platform

import androidx.compose.ui.graphics.ImageBitmap

class PreparedImage(val bitmap: ImageBitmap, val base64Png: String)

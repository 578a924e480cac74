/*
 * Public, non-serializable data class with the same four fields as the internal response.
 */
package com.belrator.blurroom.shared.chat

data class OpenedPhoto(val url: String, val charged: Int, val goldBalance: Int, val viewOnce: Boolean)

/*
 * Carries an admin action's kind, optional hour count and reason together.
 */
package com.belrator.blurroom.presentation.screens.admin

data class AdminActionRequest(
  val kind: String,
  val hours: Int?,
  val reason: String
)

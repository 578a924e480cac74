/*
 * Lists five manage pages, and declaration order sets each ordinal.
 */
package com.belrator.blurroom.presentation.components

internal enum class ManagePage { Grid, Rename, Topic, Seats, Theme }

/*
 * Builds the preview platform text from the Android release and device model, formatted through L.
 */
package com.belrator.blurroom.presentation.preview

import android.os.Build

import com.belrator.blurroom.i18n.L

fun platformDescription(): String =
    L("Android {0} \u00B7 {1}", Build.VERSION.RELEASE, Build.MODEL)

fun appVersionDescription(): String = ""

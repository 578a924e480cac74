// Stand-in addition to dev.gitlive firebase-common-internal (served, on the class path): the
// plain-function form of buildEncodeSettings that the app's hand-expanded inline code calls.
package dev.gitlive.firebase.internal

import dev.gitlive.firebase.EncodeSettings

fun buildEncodeSettings(builder: EncodeSettings.Builder): EncodeSettings = builder.buildEncodeSettings()

/*
 * Volatile fields let a pool and sound id set on one thread be seen on others.
 */
package com.belrator.blurroom.presentation.platform

import android.media.SoundPool

/**
 * Holds a loaded [SoundPool] and the id of the sound loaded into it.
 */
internal class LoadedSound {
    @Volatile var pool: SoundPool? = null
    @Volatile var soundId: Int = 0
}

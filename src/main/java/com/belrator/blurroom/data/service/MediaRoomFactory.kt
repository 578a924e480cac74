package com.belrator.blurroom.data.service

/** Builds [MediaRoom]s. */
interface MediaRoomFactory {
    /** Creates a new room; [speaker] selects the speaker audio route. */
    fun create(speaker: Boolean): MediaRoom

    /** Resets the audio configuration. */
    fun resetAudio()
}

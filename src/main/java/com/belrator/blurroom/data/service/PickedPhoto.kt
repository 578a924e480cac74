package com.belrator.blurroom.data.service

/** Opaque picked photo; [source] is platform-specific. */
class PickedPhoto(val source: Any)

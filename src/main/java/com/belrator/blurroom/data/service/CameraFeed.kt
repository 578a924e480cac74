package com.belrator.blurroom.data.service

/**
 * Bir kamera görüntüsünün platform kapısından geçen tanımı. [handle]
 * kör taşınır; somut tipini yalnız aynı platformun görüntü bileşeni bilir.
 */
class CameraFeed(val id: String, val local: Boolean, val handle: Any)

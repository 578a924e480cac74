/*
 * Serializable response model holding one boolean flag, ok.
 */
package com.belrator.blurroom.data.remote

import kotlinx.serialization.Serializable

/**
 * Because of the default, a body that lacks ok decodes as true.
 */
@Serializable
data class OkResponse(val ok: Boolean = true)

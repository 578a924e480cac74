package com.belrator.blurroom.data.remote

import io.ktor.client.request.HttpRequestBuilder

/** POST isteği için yapılandırma bloğu tipi. */
typealias BackendApiPostConfig = HttpRequestBuilder.() -> Unit

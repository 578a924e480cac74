package com.belrator.blurroom.data.remote

import io.ktor.client.request.HttpRequestBuilder

/** GET isteği için yapılandırma bloğu tipi. */
typealias BackendApiGetConfig = HttpRequestBuilder.() -> Unit

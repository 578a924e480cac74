package com.belrator.blurroom.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class BackendApi(
    private val http: HttpClient,
    private val baseUrl: String,
    private val idToken: suspend () -> String?,
) {
    companion object {
        val json =
            Json {
                ignoreUnknownKeys = true
                // Together these accept unknown fields and fall back to defaults on null input,
                // omit null fields, and still send default values.
                coerceInputValues = true
                explicitNulls = false
                encodeDefaults = true
            }

        fun defaultHttpClient(engine: HttpClientEngine? = null): HttpClient {
            // expectSuccess stays false so Ktor never throws on non-2xx statuses; send converts
            // them into BackendException instead.
            val block: HttpClientConfig<*>.() -> Unit = {
                expectSuccess = false
                install(ContentNegotiation) { json(json) }
                install(HttpTimeout) {
                    connectTimeoutMillis = 15_000
                    socketTimeoutMillis = 20_000
                }
            }
            return if (engine != null) HttpClient(engine, block) else HttpClient(block)
        }
    }

    suspend fun announce(request: AnnounceRequest): OkResponse = post("admin/announce-room") { json(request) }

    suspend fun deleteAnnouncement(body: DeleteAnnouncementRequest): OkResponse = post("admin/delete-announcement") { json(body) }

    private suspend inline fun <reified T : Any> get(
        path: String,
        crossinline configure: HttpRequestBuilder.() -> Unit = {},
    ): T = send(HttpMethod.Get, path, configure).body()

    private suspend inline fun <reified T : Any> post(
        path: String,
        crossinline configure: HttpRequestBuilder.() -> Unit = {},
    ): T = send(HttpMethod.Post, path, configure).body()

    private inline fun <reified B : Any> HttpRequestBuilder.json(body: B) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    // Sends the request with the bearer token, if any, and turns non-2xx responses into a BackendException.
    private suspend fun send(
        verb: HttpMethod,
        path: String,
        configure: HttpRequestBuilder.() -> Unit,
    ): HttpResponse {
        // A blank baseUrl fails before the token is fetched or any request is made.
        if (baseUrl.isBlank()) throw BackendException("Sunucu adresi ayarlanmamış")
        val token = idToken()
        val response =
            http.request("$baseUrl/$path") {
                this.method = verb
                // A null or blank token sends the request without an Authorization header rather
                // than failing.
                if (!token.isNullOrBlank()) bearerAuth(token)
                // configure runs after the method and bearer header are set, so a caller's block
                // can override either.
                configure()
            }
        if (!response.status.isSuccess()) throw BackendException.from(response)
        return response
    }
}

/*
 * Registers the singleton Coil image loader factory from a composable, so image requests share one
 * loader that fetches over Ktor.
 */
package com.belrator.blurroom.presentation.components

import androidx.compose.runtime.Composable
import coil3.ImageLoader
import coil3.Uri
import coil3.annotation.ExperimentalCoilApi
import coil3.compose.setSingletonImageLoaderFactory
import coil3.network.ktor3.KtorNetworkFetcherFactory
import coil3.serviceLoaderEnabled

/** Tek Coil ImageLoader kurulumu: Ktor ağ istemcisi. */
@OptIn(ExperimentalCoilApi::class)
@Composable
fun SetupImageLoading() {
    // Service loading is turned off, so only components added here are registered.
    setSingletonImageLoaderFactory { context ->
        ImageLoader.Builder(context)
            .serviceLoaderEnabled(false)
            .components {
                // Ktor fetches Coil Uri data.
                add(
                    KtorNetworkFetcherFactory(),
                    Uri::class,
                )
            }
            .build()
    }
}

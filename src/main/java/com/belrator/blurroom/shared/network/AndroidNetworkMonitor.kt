package com.belrator.blurroom.shared.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Android [NetworkMonitor] gerçeği — `ConnectivityManager.registerNetworkCallback`
 * ile İNTERNET yetenekli ağları dinler. Ağ gelip gidince `onAvailable`/`onLost`
 * tetiklenir ve `distinctUntilChanged` yalnız durum DEĞİŞİMİNDE yayımlar.
 *
 * Her toplayıcı geri-çağrıyı kaydeder; toplayıcı ayrılınca geri-çağrı KALDIRILIR.
 */
class AndroidNetworkMonitor(context: Context) : NetworkMonitor {

    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override val isOnline: Flow<Boolean> = callbackFlow {
        // Every matching network is tracked, so losing one does not report offline while another
        // is still up.
        val networks = mutableSetOf<Network>()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networks.add(network)
                trySend(true)
            }

            override fun onLost(network: Network) {
                networks.remove(network)
                // Offline only once the last tracked network is gone.
                trySend(networks.isNotEmpty())
            }
        }

        // Kayıttan önce aktif ağın durumunu bir kez yayımla.
        trySend(connectivity.activeNetworkHasInternet())
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // Registering also reports networks already up through onAvailable, filling the set; the
        // repeated true is dropped by distinctUntilChanged.
        connectivity.registerNetworkCallback(request, callback)
        // Toplayıcı artık yok: geri-çağrıyı KALDIR.
        awaitClose { connectivity.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    private fun ConnectivityManager.activeNetworkHasInternet(): Boolean {
        // Missing capabilities, for example when there is no active network, count as offline.
        val networkCapabilities = getNetworkCapabilities(activeNetwork)
        return networkCapabilities != null &&
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}

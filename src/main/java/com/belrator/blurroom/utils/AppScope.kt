package com.belrator.blurroom.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Uygulama ömürlü [CoroutineScope] sağlayan singleton.
 *
 * Tek bir `SupervisorJob` + `IO` dispatcher ile ayrı bir scope: bir işin
 * hatası bu scope üzerinde çalışan diğer işleri iptal etmez.
 */
object AppScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO)

package com.belrator.blurroom.presentation.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Mesajları [ToastHost]'un gösterdiği [ToastBus]'a yollayan [Toaster]. */
@Composable
fun rememberToaster(): Toaster = remember { Toaster { message, isError -> ToastBus.show(message, isError) } }

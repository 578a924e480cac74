package com.belrator.blurroom.presentation.screens.messages

private const val GIF_DEBOUNCE_MS = 400L

private const val GIF_MAX_ITEMS = 240

private const val REPLY_TEXT_MAX = 120

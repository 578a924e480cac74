/*
 * Runs a GIF search for the chat view model and replaces its GIF state with either the first page
 * of results or an error message.
 */
package com.belrator.blurroom.presentation.screens.messages

import com.belrator.blurroom.i18n.L

import kotlinx.coroutines.delay

/** GIF araması; sonucu GIF durumuna yazar. */
internal suspend fun ChatViewModel.runGifSearch(debounce: Boolean, q: String) {
        if (debounce) delay(400)  // hızlı yazımı topla (debounce)
        // Every search starts from the first page, so old results are overwritten.
        val offset = 0
        val r = chatMedia.searchGifs(q.trim(), offset)
        r.onSuccess { page ->
            _gifs.value = ChatViewModel.GifState(query = q, items = page.items,
                nextOffset = page.nextOffset, exhausted = page.items.isEmpty())
        }
        r.onFailure { e -> _gifs.value = ChatViewModel.GifState(query = q, error = e.message ?: L("GIF'ler yüklenemedi")) }
}

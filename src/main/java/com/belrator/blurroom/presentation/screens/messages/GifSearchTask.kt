/*
 * Runs one GIF search. It can wait 400 ms first, then requests the first page with the trimmed
 * query. It replaces the whole GIF state with the page or with an error, so the loading flag is
 * cleared either way.
 */
package com.belrator.blurroom.presentation.screens.messages

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class GifSearchTask : suspend (CoroutineScope) -> Unit {
  private val debounce: Boolean
  private val model: ChatViewModel
  private val query: String
  override suspend fun invoke(scope: CoroutineScope) {
      // A cancel during this wait drops the request, so when searches come in fast only the last
      // one reaches searchGifs.
      if (debounce) delay(400L)
      // An empty first page sets endReached. An error without a message falls back to a fixed
      // text.
      model.chatMedia.searchGifs(query.trim(), 0)
          .onSuccess { page ->
              model._gifs.value = ChatViewModel.GifState(
                  query = query,
                  items = page.items,
                  nextOffset = page.nextOffset,
                  endReached = page.items.isEmpty()
              )
          }
          .onFailure { e ->
              model._gifs.value = ChatViewModel.GifState(
                  query = query,
                  error = e.message ?: "GIF'ler yüklenemedi"
              )
          }
  }
  constructor(model: ChatViewModel, debounce: Boolean, query: String) {
      this.model = model
      this.debounce = debounce
      this.query = query
  }

}
